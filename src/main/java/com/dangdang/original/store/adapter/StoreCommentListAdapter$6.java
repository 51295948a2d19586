package com.dangdang.original.store.adapter;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * Applies loaded images to whichever visible view still carries the matching tag.
 */
class StoreCommentListAdapter$6 extends Handler {
    final StoreCommentListAdapter adapter;

    StoreCommentListAdapter$6(StoreCommentListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        StoreCommentListAdapter$ImageHolder holder;
        switch (msg.what) {
            case 1:
                if (this.adapter.listView != null) {
                    holder = (StoreCommentListAdapter$ImageHolder) msg.obj;
                    if (holder != null) {
                        // findViewWithTag searches descendants by equals. No match means the row
                        // has scrolled away or been rebound, and the image is discarded.
                        ImageView userHeaderView = (ImageView) this.adapter.listView.findViewWithTag("StoreCommentListAdapter" + holder.url);
                        if (userHeaderView != null) {
                            userHeaderView.setImageDrawable(holder.drawable);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            // Handled exactly like case 1. The separate what only keeps avatar and cover messages
            // distinct.
            case 2:
                if (this.adapter.listView != null) {
                    holder = (StoreCommentListAdapter$ImageHolder) msg.obj;
                    if (holder != null) {
                        ImageView coverView = (ImageView) this.adapter.listView.findViewWithTag("StoreCommentListAdapter" + holder.url);
                        if (coverView != null) {
                            coverView.setImageDrawable(holder.drawable);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
