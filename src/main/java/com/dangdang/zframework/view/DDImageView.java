/*
 * An ImageView subclass that adds no behaviour; layout inflation calls the (Context, AttributeSet)
 * constructor.
 */
package com.dangdang.zframework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The framework's ImageView, inflated from layouts.
 */
public class DDImageView extends ImageView {

    public DDImageView(Context context) {
        super(context);
    }

    public DDImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
