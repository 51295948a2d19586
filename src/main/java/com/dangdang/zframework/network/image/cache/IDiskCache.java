package com.dangdang.zframework.network.image.cache;

import android.graphics.drawable.Drawable;

/**
 * File image cache keyed by image URL.
 */
public interface IDiskCache {

    /**
     * The decoded file, or null when there is none.
     */
    public Drawable getDrawable(String url);

    /**
     * Only bitmap drawables are stored.
     */
    public void putDrawable(String url, Drawable drawable);

    /**
     * Where the image of this URL is (or would be) stored.
     */
    public String getFilePath(String url);

    public boolean exists(String url);

    public void delete(String url);
}
