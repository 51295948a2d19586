/*
 * Draws a toggle switch from four bitmaps: a thumb-wide slice of the on or off background, the
 * thumb on top, and a mask that trims the result to the mask's alpha. The view is sized to the
 * thumb bitmap, and a click flips checked, notifies the listener and requests a redraw. onDraw
 * picks the background slice from checked and offset, while onTouchEvent sets offset on release,
 * and the click that follows runs onClick.
 */
package com.dangdang.original.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dangdang.original.R;

public class SwitchButton extends View implements View.OnClickListener {
    private Bitmap backgroundOn;
    private Bitmap backgroundOff;
    private Bitmap thumb;
    private Bitmap mask;
    private float slideProgress = 0;
    /**
     * How far the background can slide under the thumb: background width minus thumb width, e.g.
     * 100 - 60 = 40.
     */
    private int maxOffset;
    private boolean checked = true;
    private float downX = 0;
    private Rect thumbFrame = null;
    private Rect clipRect = null;
    private int offset = 0;
    private Paint maskPaint = null;
    private OnChangeListener changeListener = null;
    private boolean pressed = false;

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        backgroundOn = BitmapFactory.decodeResource(getResources(), R.drawable.setting_bg_button_on);
        backgroundOff = BitmapFactory.decodeResource(getResources(), R.drawable.setting_bg_button_off);
        thumb = BitmapFactory.decodeResource(getResources(), R.drawable.setting_button);
        mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask);
        setOnClickListener(this);
        // Returning false leaves every touch to onTouchEvent and the click handling built into
        // View.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        maxOffset = backgroundOn.getWidth() - thumb.getWidth();
        thumbFrame = new Rect(0, 0, thumb.getWidth(), thumb.getHeight());
        clipRect = new Rect();
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setAlpha(255);
        // DST_IN keeps the pixels already in the layer only where the mask is opaque, scaled by
        // the mask's alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    public void onClick(View v) {
        offset = checked? maxOffset : -maxOffset;
        checked = !checked;
        if(changeListener != null) {
            changeListener.onCheckChanged();
        }
        invalidate();
        offset = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With offset 0 the slice is one thumb wide: checked reads x from maxOffset to the
        // background width, unchecked reads 0 to the thumb width; with background 100 and thumb 60
        // that is 40..100 or 0..60.
        if (offset > 0 || (offset == 0 && checked)) {
            if (clipRect != null) {
                clipRect.set(maxOffset - offset, 0, backgroundOn.getWidth() - offset, thumb.getHeight());
            }
        } else if (offset < 0 || (offset == 0 && !checked)) {
            if (clipRect != null) clipRect.set(-offset, 0, thumb.getWidth() - offset, thumb.getHeight());
        }

        // 遮罩
        int saveFlags = Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG;
        // The layer isolates the drawing so the DST_IN mask affects only this view's pixels;
        // restoreToCount then composites it onto the canvas.
        int layerCount = canvas.saveLayer(new RectF(thumbFrame), null, saveFlags); // 注意这里用thumbFrame，而不是带offset的clipRect
        if (checked) {
            canvas.drawBitmap(backgroundOn, clipRect, thumbFrame, null);
        } else {
            canvas.drawBitmap(backgroundOff, clipRect, thumbFrame, null);
        }
        canvas.drawBitmap(thumb, 0, 0, null);
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        canvas.restoreToCount(layerCount);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs; the view is always the thumb bitmap's size.
        setMeasuredDimension(thumb.getWidth(), thumb.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b = false;
        switch(event.getAction()) {
        // No break: ACTION_DOWN records downX and falls through to the default redraw and super
        // handling.
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
        default:
            invalidate();
            b = super.onTouchEvent(event);
            break;
        case MotionEvent.ACTION_UP:
            if (checked) {
                offset = maxOffset;
            } else if (!checked) {
                offset = -maxOffset;
            }

            b = super.onTouchEvent(event);
            break;
        }
        return b;
    }

    public interface OnChangeListener {
        public void onCheckChanged();
    }
}
