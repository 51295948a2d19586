/*
 * SeekBar that keeps the drawable last passed to setThumb and returns it from getThumbDrawable.
 * Both attribute constructors use the platform seek bar style attribute.
 */
package com.dangdang.original.reader.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ReadProgressSeekBar extends SeekBar {

    private Drawable thumbDrawable;

    public ReadProgressSeekBar(Context context) {
        super(context);
    }

    public ReadProgressSeekBar(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is ignored, so both attribute constructors pass the same seek bar style
        // attribute.
        super(context, attrs, android.R.attr.seekBarStyle);
    }

    public ReadProgressSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.seekBarStyle);
    }

    public final Drawable getThumbDrawable() {
        return thumbDrawable;
    }

    @Override
    public void setThumb(Drawable thumb) {
        // The drawable is stored after the superclass has applied it. getThumbDrawable returns
        // null until setThumb has been called.
        super.setThumb(thumb);
        this.thumbDrawable = thumb;
    }
}
