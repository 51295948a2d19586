/*
 * An EditText subclass that adds no behaviour; layout inflation calls the (Context, AttributeSet)
 * constructor.
 */
package com.dangdang.zframework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The framework's EditText, inflated from layouts.
 */
public class DDEditText extends EditText {

    public DDEditText(Context context) {
        super(context);
    }

    public DDEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
