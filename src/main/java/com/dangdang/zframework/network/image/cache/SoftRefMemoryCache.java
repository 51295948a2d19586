/*
 * Holds one soft reference per URL in a map that every method locks on, so callers on any thread
 * can share it; a lookup returns null both for an unknown URL and for one whose drawable the VM
 * has cleared.
 */
package com.dangdang.zframework.network.image.cache;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds drawables through soft references, so the VM may drop them when memory runs low.
 */
public class SoftRefMemoryCache implements IMemoryCache {

    private final Map<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();

    @Override
    public synchronized Drawable getDrawable(String url) {
        SoftReference<Drawable> ref = cache.get(url);
        if (ref == null) {
            return null;
        }
        Drawable drawable = ref.get();
        // Drops the cleared entry so the map does not keep dead keys.
        if (drawable == null) {
            cache.remove(url);
        }
        return drawable;
    }

    @Override
    public synchronized void putDrawable(String url, Drawable drawable) {
        // A null URL or drawable is ignored rather than stored.
        if (url != null && drawable != null) {
            cache.put(url, new SoftReference<Drawable>(drawable));
        }
    }

    @Override
    public synchronized void remove(String url) {
        cache.remove(url);
    }
}
