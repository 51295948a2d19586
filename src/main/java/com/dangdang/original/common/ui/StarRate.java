/*
 * Draws a row of five star bitmaps whose filled count shows an integer rating. The rating is kept
 * as the view's text: setRating writes it, and onDraw parses it back each time, so any text set on
 * the view also drives the stars. onMeasure sizes the row from the empty star's width and the
 * spacing. When interaction is enabled, a touch down picks a rating from its x position.
 */
package com.dangdang.original.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.zframework.utils.StringUtil;

/**
 * Displays a 5-star rating as disabled, or as a rating level (enable rating interactions where a star color as rating
 * is displayed and the user can click to change the rating).
 */
public class StarRate extends TextView {

    /**
     * Every slot is laid out with the empty bitmap's width and height, even where a filled star is
     * drawn.
     */
    Bitmap emptyBitmap;
    Bitmap filledBitmap;
    int starSpacing;
    private int rating;
    private boolean showEmptyStars = true;
    boolean interactive = false;

    public StarRate(Context context, AttributeSet attrs) {
        super(context, attrs);


        // Attributes are read by index: 0 is the filled drawable, 1 the empty one, and 2 the
        // spacing in pixels, defaulting to 0. The casts require BitmapDrawables.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.uiframework_StarRate, 0, 0);


        BitmapDrawable empty = (BitmapDrawable) a.getDrawable(1);
        BitmapDrawable filled = (BitmapDrawable) a.getDrawable(0);
        starSpacing = (int) a.getDimension(2, 0);

        emptyBitmap = empty.getBitmap();
        filledBitmap = filled.getBitmap();

        a.recycle();
    }

    public final void hideEmptyStars() {
        this.showEmptyStars = false;
    }

    public final void setRating(int rating) {
        this.rating = rating;
        this.setText("" + this.rating);

        this.invalidate();
    }

    public final int getRating() {
        return rating;
    }

    public final void enableInteraction() {
        this.interactive = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (this.getText() == null) {
            rating = 0;
        } else {
            rating = StringUtil.parseInt(this.getText().toString(), 0);
        }

        int xOff = 0;
        int yOff = 0;
        // Slot i is filled when i < rating, so 3 fills slots 0 to 2, above 5 fills all, and below
        // 1 fills none.
        for (int i = 0; i < 5; i++) {
            if (i < rating) {
                canvas.drawBitmap(filledBitmap, xOff, yOff, null);
            } else if (showEmptyStars) {
                canvas.drawBitmap(emptyBitmap, xOff, yOff, null);
            }

            // x advances past undrawn slots too, so stars keep fixed, left-aligned positions.
            xOff += emptyBitmap.getWidth() + starSpacing;
        }
    }

    @Override
    protected void onMeasure(int measuredWidth, int measuredHeight) {
        int width = MeasureSpec.getSize(measuredWidth);
        int widthMode = MeasureSpec.getMode(measuredWidth);

        // Mode 0 is UNSPECIFIED. With 20-px stars and 4-px spacing the width is 5*20+4*4 = 116, or
        // 3*20+2*4 = 68 for rating 3 with empty stars hidden.
        if (MeasureSpec.AT_MOST == widthMode || 0 == widthMode) {
            int shown = Math.max(0, Math.min(5, rating));
            width = showEmptyStars ? ((emptyBitmap.getWidth() * 5) + (starSpacing * 4)) :
                    (shown == 0 ? 0 : ((emptyBitmap.getWidth() * shown) + (starSpacing * (shown - 1))));
        }

        setMeasuredDimension(width, emptyBitmap.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!interactive) {
            // Returning false lets touches reach the parent when not interactive.
            return false;
        }

        float touchX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                int offset = 0;
                int starCount;
                for (starCount = 0; starCount < 5; starCount++) {
                    // The count is the number of slot starts at or left of the touch. With 20-px
                    // stars and 4-px spacing, x=0 gives 1, x=30 gives 2, and anything past the
                    // last start gives 5.
                    if (offset > touchX) {
                        break;
                    }

                    offset += emptyBitmap.getWidth() + starSpacing;
                }

                setRating(starCount <= 5 ? starCount : 5);
                this.invalidate();
                break;
            default:
                break;
        }

        // Once interactive, the whole gesture is consumed; only ACTION_DOWN changes the rating.
        return true;
    }

}
