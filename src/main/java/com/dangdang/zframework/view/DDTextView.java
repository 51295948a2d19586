/*
 * A TextView subclass that adds no behaviour; layout inflation calls the (Context, AttributeSet)
 * constructor.
 */
package com.dangdang.zframework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The framework's TextView, inflated from layouts.
 */
public class DDTextView extends TextView {

    public DDTextView(Context context) {
        super(context);
    }

    public DDTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
