package com.dangdang.original.shelf;

import android.os.Handler;
import android.os.Message;

import com.dangdang.original.shelf.domain.ShelfBook;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Holds the activity weakly so a late search result does not keep a finished activity alive.
 * Results for a collected activity are dropped.
 */
class ShelfSearchActivity$MyHandler extends Handler {
    private final WeakReference<ShelfSearchActivity> activityRef;

    ShelfSearchActivity$MyHandler(ShelfSearchActivity shelfSearchActivity) {
        this.activityRef = new WeakReference(shelfSearchActivity);
    }

    public void handleMessage(Message msg) {
        ShelfSearchActivity activity = this.activityRef.get();
        if (activity != null) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    // obj is the ArrayList built by the search thread, so the cast holds.
                    case 0:
                        ShelfSearchActivity.showSearchResult(activity, (ArrayList<ShelfBook>) msg.obj);
                        return;
                    default:
                        return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
