/*
 * Fetches announcements through the app's request queue and tells listeners with a
 * show-announcement broadcast. requestAnnouncement() hands AnnouncementHandler to the request. The
 * handler stores a non-empty result through OriginalConfigManager and broadcasts, only broadcasts
 * for message 204, and ignores any other message.
 */
package com.dangdang.original.common.manager;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.common.domain.AnnouncementHolder;
import com.dangdang.original.network.request.AnnouncementRequest;

public class AnnouncementManager {
    private static AnnouncementManager instance;
    private Handler handler = new AnnouncementHandler(this);

    private AnnouncementManager() {
    }

    public static AnnouncementManager getInstance() {
        if (instance == null) {
            instance = new AnnouncementManager();
        }
        return instance;
    }

    static void updateAnnouncements(AnnouncementHolder holder) {
        // An empty or missing list leaves the stored announcements and last-fetch time untouched
        // but still broadcasts, so listeners are told in either case.
        if (holder.getNoticeList() == null || holder.getNoticeList().size() == 0) {
            sendAnnouncementBroadcast();
            return;
        }
        // The fetch time is saved before the list, and the broadcast follows both.
        OriginalConfigManager.getInstance().saveLastGetAnnouncementListTime();
        OriginalConfigManager.getInstance().saveAnnouncements(holder);
        sendAnnouncementBroadcast();
    }

    static void sendAnnouncementBroadcast() {
        DDOriginalApp.getApp().sendBroadcast(new Intent("android.original.broadcast.show.announcement"));
    }

    public final void requestAnnouncement() {
        AnnouncementRequest request = new AnnouncementRequest(this.handler);
        DDOriginalApp.getApp().getRequestQueueManager().addRequest(request, AnnouncementManager.class.getSimpleName());
    }

    static class AnnouncementHandler extends Handler {
        final AnnouncementManager manager;

        AnnouncementHandler(AnnouncementManager manager) {
            this.manager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 203:
                    // A 203 message without an AnnouncementHolder is dropped and no broadcast is
                    // sent.
                    if (msg.obj != null && (msg.obj instanceof AnnouncementHolder)) {
                        AnnouncementManager.updateAnnouncements((AnnouncementHolder) msg.obj);
                        return;
                    }
                    return;
                case 204:
                    AnnouncementManager.sendAnnouncementBroadcast();
                    return;
                default:
                    return;
            }
        }
    }
}
