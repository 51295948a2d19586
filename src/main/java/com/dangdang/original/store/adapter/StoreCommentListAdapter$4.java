package com.dangdang.original.store.adapter;

import android.graphics.drawable.Drawable;
import android.os.Message;

import com.dangdang.zframework.network.image.ImageManager;

/**
 * Avatar callback. It hands the image to imageHandler, so the view is updated on the handler's
 * thread, not the loader's.
 */
class StoreCommentListAdapter$4 implements ImageManager.DrawableListener {
    final StoreCommentListAdapter adapter;

    StoreCommentListAdapter$4(StoreCommentListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onImageLoaded(String url, Drawable image) {
        // A null image is dropped, so the default avatar stays.
        if (image != null) {
            StoreCommentListAdapter$ImageHolder holder = new StoreCommentListAdapter$ImageHolder();
            holder.url = url;
            holder.drawable = image;
            Message msg = this.adapter.imageHandler.obtainMessage(1);
            msg.obj = holder;
            this.adapter.imageHandler.sendMessage(msg);
        }
    }
}
