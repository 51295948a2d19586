/*
 * A Button subclass that adds no behaviour; layout inflation calls the (Context, AttributeSet)
 * constructor.
 */
package com.dangdang.zframework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The framework's Button, inflated from layouts.
 */
public class DDButton extends Button {

    public DDButton(Context context) {
        super(context);
    }

    public DDButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
