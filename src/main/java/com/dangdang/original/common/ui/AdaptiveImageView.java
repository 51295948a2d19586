/*
 * Resizes the view so its height follows the drawable bitmap's aspect ratio at the view's width.
 * It does this by rewriting its own layout params inside onDraw, then draws normally.
 */
package com.dangdang.original.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 适配图片控件
 */
public class AdaptiveImageView extends ImageView {

    /**
     * Taken from the view's width on the first draw that has a size, and kept for every later
     * draw.
     */
    private int targetWidth = 0;
    private int targetHeight = 0;
    private float scale = 0;

    public AdaptiveImageView(Context paramContext) {
        super(paramContext);
    }

    public AdaptiveImageView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public AdaptiveImageView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    @Override
    protected void onDraw(Canvas paramCanvas) {

        Drawable d = getDrawable();

        // Draws nothing while there is no drawable or the view has not been laid out yet.
        if ((d == null) || (getWidth() == 0) || (getHeight() == 0))
            return;

        measure(0, 0);

        // Returns before super.onDraw, so a nine-patch drawable is not drawn by this view.
        if (d.getClass() == NinePatchDrawable.class)
            return;
        
        Bitmap b = ((BitmapDrawable) d).getBitmap().copy(Bitmap.Config.ARGB_8888, true);

        if ((b.getWidth() == 0) || (b.getHeight() == 0))
            return;
        
        if (targetWidth == 0) {
            targetWidth = getWidth();
        }
        if (targetHeight == 0) {
            targetHeight = getHeight();
        }
        
        // The height set from the view on the first draw is overwritten here. Example: target
        // width 300 and a 600x400 bitmap give scale 0.5 and height round(400 * 0.5) = 200.
        scale = (float) targetWidth / b.getWidth();
        targetHeight = Math.round(b.getHeight() * scale);

        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.width = targetWidth;
        params.height = targetHeight;
        this.setLayoutParams(params);
        
        super.onDraw(paramCanvas);
    }
}
