package com.dangdang.original.common.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view whose text, when longer than its lines allow, ends in an ellipsis.
 */
public class EllipsisTextView extends TextView {

	public EllipsisTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
