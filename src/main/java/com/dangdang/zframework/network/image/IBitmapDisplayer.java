/*
 * Supplies a bitmap that ImageManager caches in place of a downloaded one.
 */
package com.dangdang.zframework.network.image;

import android.graphics.Bitmap;

public interface IBitmapDisplayer {

    public Bitmap getBitmap();
}
