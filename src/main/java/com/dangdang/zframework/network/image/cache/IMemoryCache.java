package com.dangdang.zframework.network.image.cache;

import android.graphics.drawable.Drawable;

/**
 * In-memory image cache keyed by image URL.
 */
public interface IMemoryCache {

    public Drawable getDrawable(String url);

    public void putDrawable(String url, Drawable drawable);

    public void remove(String url);
}
