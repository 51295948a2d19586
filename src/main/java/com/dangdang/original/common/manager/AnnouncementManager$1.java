package com.dangdang.original.common.manager;

import android.os.Handler;
import android.os.Message;

import com.dangdang.original.common.domain.AnnouncementHolder;

class AnnouncementManager$1 extends Handler {
    final AnnouncementManager manager;

    AnnouncementManager$1(AnnouncementManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 203 carries an AnnouncementHolder; any other payload is dropped without a broadcast.
            case 203:
                if (msg.obj != null && (msg.obj instanceof AnnouncementHolder)) {
                    AnnouncementManager.updateAnnouncements((AnnouncementHolder) msg.obj);
                    return;
                }
                return;
            // 204 only re-broadcasts, so receivers show whatever is already stored.
            case 204:
                AnnouncementManager.sendAnnouncementBroadcast();
                return;
            // Other codes are ignored.
            default:
                return;
        }
    }
}
