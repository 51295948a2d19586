package com.dangdang.zframework.network.image.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * Keeps the most recently used drawables up to an eighth of the VM's memory, counted in bitmap
 * bytes. Evicted bitmaps are not recycled, as a view may still show them.
 */
public class DrawableLruCache implements IMemoryCache {

    private final LruCache<String, Drawable> cache;

    public DrawableLruCache() {
        int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Drawable>(maxBytes) {
            @Override
            protected int sizeOf(String key, Drawable value) {
                if (value instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) value).getBitmap();
                    if (bitmap != null) {
                        return bitmap.getByteCount();
                    }
                }
                return 1;
            }
        };
    }

    @Override
    public Drawable getDrawable(String url) {
        return url == null ? null : cache.get(url);
    }

    @Override
    public void putDrawable(String url, Drawable drawable) {
        if (url != null && drawable != null) {
            cache.put(url, drawable);
        }
    }

    @Override
    public void remove(String url) {
        if (url != null) {
            cache.remove(url);
        }
    }
}
