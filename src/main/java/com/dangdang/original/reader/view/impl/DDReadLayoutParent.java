/*
 * A FrameLayout that logs every size change and passes only real resizes to one registered
 * listener. It drops a change when any current or previous dimension is zero, or when the size did
 * not change.
 */
package com.dangdang.original.reader.view.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dangdang.zframework.log.LogM;

public class DDReadLayoutParent extends FrameLayout {

    /**
     * Holds a single listener. Each set call replaces it, and null stops forwarding.
     */
    private DDReadLayoutParent.OnSizeChangedListener sizeChangedListener;

    public DDReadLayoutParent(Context context) {
        super(context);
    }

    public DDReadLayoutParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DDReadLayoutParent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setOnSizeChangedListener(DDReadLayoutParent.OnSizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        String message = " onSizeChanged " + w + "," + h + "," + oldw + ", " + oldh;
        LogM.log(getClass().getSimpleName(), message);
        // The first layout reports oldw and oldh as 0, so a change from 0x0 to 1080x1920 is
        // dropped. A rotation from 1080x1920 to 1920x1080 is forwarded.
        if (w == 0 || h == 0 || oldw == 0 || oldh == 0
                || (w == oldw && h == oldh)) {
            return;
        }

        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public interface OnSizeChangedListener {

        public void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
