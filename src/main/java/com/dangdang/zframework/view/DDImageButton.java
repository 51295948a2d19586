/*
 * An ImageButton subclass that adds no behaviour; layout inflation calls the (Context,
 * AttributeSet) constructor.
 */
package com.dangdang.zframework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The framework's ImageButton, inflated from layouts.
 */
public class DDImageButton extends ImageButton {

    public DDImageButton(Context context) {
        super(context);
    }

    public DDImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
