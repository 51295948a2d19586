package com.dangdang.original.store.adapter;

import android.graphics.drawable.Drawable;
import android.os.Message;

import com.dangdang.zframework.network.image.ImageManager;

/**
 * Author photo callback. It posts what 2 so the view is updated on the handler's thread.
 */
class StoreGodAuthorListAdapter$2 implements ImageManager.DrawableListener {
    final StoreGodAuthorListAdapter adapter;

    StoreGodAuthorListAdapter$2(StoreGodAuthorListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onImageLoaded(String url, Drawable image) {
        // A null image is dropped, and the default photo remains.
        if (image != null) {
            StoreGodAuthorListAdapter$ImageHolder holder = new StoreGodAuthorListAdapter$ImageHolder();
            holder.url = url;
            holder.drawable = image;
            Message msg = this.adapter.imageHandler.obtainMessage(2);
            msg.obj = holder;
            this.adapter.imageHandler.sendMessage(msg);
        }
    }
}
