package com.dangdang.original.store.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dangdang.original.common.domain.AnnouncementHolder;
import com.dangdang.original.common.manager.OriginalConfigManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Loads stored announcements on broadcast, replaces the activity's queue and starts a timer that
 * ticks the activity's handler.
 */
class StoreActivity$StoreReceiver extends BroadcastReceiver {

    final StoreActivity activity;

    StoreActivity$StoreReceiver(StoreActivity activity) {
        super();
        this.activity = activity;
    }

    public final void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.original.broadcast.show.announcement");
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if("android.original.broadcast.show.announcement".equals(intent.getAction())) {
                AnnouncementHolder holder = OriginalConfigManager.getInstance().loadAnnouncements();
                // With no notices, the existing queue and timer are left as they are.
                if(holder == null || holder.getNoticeList() == null || holder.getNoticeList().size() == 0) {
                    return;
                }
                else {
                    this.activity.announcements.clear();
                    this.activity.announcements.addAll(holder.getNoticeList());
                    for(int i = 0; i < this.activity.announcements.size(); i++) {
                        this.activity.announcements.get(i);
                    }

                    // A new timer is created on every broadcast that has notices.
                    if(this.activity.timer != null) {
                        this.activity.timer.cancel();
                    }
                    this.activity.timer = new Timer();
                    this.activity.timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the timer thread, so it only sends message 1 to the UI
                            // handler.
                            activity.handler.sendEmptyMessage(1);
                        }
                    };
                    // 1秒后开始，每13秒轮换一条公告
                    this.activity.timer.schedule(this.activity.timerTask, 1000L, 13000L);
                    return;
                }
            }

            return;
        }
        catch(Exception e) {
            // Any failure is printed and swallowed, so no timer starts.
            e.printStackTrace();
        }
    }
}
