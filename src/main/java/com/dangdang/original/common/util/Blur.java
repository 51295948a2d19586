/*
 * Blurs a bitmap: it is drawn shrunk by scaleFactor into a bitmap the size of the screen divided
 * by that factor, and then its pixels go through the native setPix from the library loaded in the
 * static block. The result is returned and, when a view is given, set as that view's background.
 */
package com.dangdang.original.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;

import com.dangdang.zframework.utils.DRUiUtility;

public class Blur {
	static {
        System.loadLibrary("blur");
    }

    /**
     * @param scaleFactor
     *            缩小比率
     * @param blurRadius
     *            模糊 值
     */
    public static Bitmap blurBitmap(Context ctx, Bitmap sentBitmap,
            View v, float scaleFactor, float blurRadius) {
        long lStart = System.currentTimeMillis();

        // 按缩小比率计算画布尺寸
        int width = (int) (DRUiUtility.getInstance(ctx).getScreenWidth() / scaleFactor);
        int height = (int) (DRUiUtility.getInstance(ctx)
                .getScreenHeight() / scaleFactor);
        
        Bitmap overlayBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas overlayCanvas = new Canvas(overlayBitmap);
        if (v != null) {
            // Translating before scaling maps source point (x, y) to ((x - left) / s, (y - top) /
            // s); with left 40, top 200 and s 4, the view's corner (40, 200) lands at (0, 0).
            overlayCanvas.translate(-v.getLeft() / scaleFactor, -v.getTop() / scaleFactor);
        }
        overlayCanvas.scale(1 / scaleFactor, 1 / scaleFactor);
        
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        overlayCanvas.drawBitmap(sentBitmap, 0, 0, paint);

        Bitmap bmp = null;
        int radius = (int) blurRadius;
        Bitmap bitmap = overlayBitmap.copy(overlayBitmap.getConfig(), true);
        // A radius below 1 skips blurring and yields null, which is then also what the view's
        // background drawable wraps.
        if (radius < 1) {
            bitmap = null;
        } else {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            // One int per pixel; a 1080 by 1920 screen with scaleFactor 4 gives 270 by 480, so
            // 129600 entries.
            int[] pix = new int[w * h];
            Log.e("pix", w + " " + h + " " + pix.length);
            bitmap.getPixels(pix, 0, w, 0, 0, w, h);
            
            setPix(pix, w, h, radius);
            
            bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        }
        bmp = bitmap;
        if (v != null) {
            v.setBackgroundDrawable(new BitmapDrawable(ctx
                    .getResources(), bmp));
        }
        System.out.println((System.currentTimeMillis() - lStart) + "ms");
        return bmp;
    }

    private native static void setPix(int[] pixels, int w, int h, int radius);
}
