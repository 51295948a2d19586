package com.dangdang.original.store.adapter;

import android.graphics.drawable.Drawable;
import android.os.Message;

import com.dangdang.zframework.network.image.ImageManager;

/**
 * Cover callback; it posts what 2, so clear can remove pending covers separately from avatars.
 */
class StoreCommentListAdapter$5 implements ImageManager.DrawableListener {
    final StoreCommentListAdapter adapter;

    StoreCommentListAdapter$5(StoreCommentListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onImageLoaded(String url, Drawable image) {
        // A null image is dropped, so the default cover stays.
        if (image != null) {
            StoreCommentListAdapter$ImageHolder holder = new StoreCommentListAdapter$ImageHolder();
            holder.url = url;
            holder.drawable = image;
            Message msg = this.adapter.imageHandler.obtainMessage(2);
            msg.obj = holder;
            this.adapter.imageHandler.sendMessage(msg);
        }
    }
}
