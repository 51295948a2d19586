package com.dangdang.original.common.manager;

import android.content.Intent;
import android.os.Handler;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.common.domain.AnnouncementHolder;
import com.dangdang.original.network.request.AnnouncementRequest;

/**
 * Fetches announcements and tells receivers by broadcast to show the stored ones.
 */
public class AnnouncementManager {
    private static AnnouncementManager instance;
    /**
     * Bound to the Looper of the thread that first calls getInstance.
     */
    private Handler handler = new AnnouncementManager$1(this);

    private AnnouncementManager() {
    }

    public static AnnouncementManager getInstance() {
        if (instance == null) {
            instance = new AnnouncementManager();
        }
        return instance;
    }

    static void updateAnnouncements(AnnouncementHolder holder) {
        // An empty list keeps the previously stored announcements and fetch time, but receivers
        // are still notified.
        if (holder.getNoticeList() == null || holder.getNoticeList().size() == 0) {
            sendAnnouncementBroadcast();
            return;
        }
        // The fetch time is saved only when announcements arrived.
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
}
