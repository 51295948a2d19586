/*
 * RelativeLayout with no behaviour of its own; onFinishInflate is overridden with an empty body
 * that does not call the superclass.
 */
package com.dangdang.original.reader.view.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FontHint extends RelativeLayout {

    public FontHint(Context context) {
        super(context);
    }

    public FontHint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
    }
}
