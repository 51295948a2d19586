package com.dangdang.original.store.adapter;

import android.os.Handler;
import android.os.Message;

import com.dangdang.zframework.view.DDImageView;

/**
 * Sets loaded images on the visible view whose tag is the prefix plus the requested url.
 */
class StoreGodAuthorListAdapter$3 extends Handler {
    final StoreGodAuthorListAdapter adapter;

    StoreGodAuthorListAdapter$3(StoreGodAuthorListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        StoreGodAuthorListAdapter$ImageHolder holder;
        switch (msg.what) {
            case 1:
                if (this.adapter.listView != null) {
                    holder = (StoreGodAuthorListAdapter$ImageHolder) msg.obj;
                    if (holder != null) {
                        // No match means the row has left the screen or shows another url, so the
                        // image is discarded.
                        DDImageView cover = (DDImageView) this.adapter.listView.findViewWithTag("StoreGodAuthorListAdapter" + holder.url);
                        if (cover != null) {
                            cover.setImageDrawable(holder.drawable);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            // Handled like case 1. The separate what lets clear remove both kinds.
            case 2:
                if (this.adapter.listView != null) {
                    holder = (StoreGodAuthorListAdapter$ImageHolder) msg.obj;
                    if (holder != null) {
                        DDImageView userHeaderView = (DDImageView) this.adapter.listView.findViewWithTag("StoreGodAuthorListAdapter" + holder.url);
                        if (userHeaderView != null) {
                            userHeaderView.setImageDrawable(holder.drawable);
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
