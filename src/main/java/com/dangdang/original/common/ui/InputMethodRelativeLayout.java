package com.dangdang.original.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A root layout that tells its listener when the soft keyboard opens or closes, which the window
 * shows as a change of this layout's height.
 */
public class InputMethodRelativeLayout extends RelativeLayout {

	public interface OnSizeChangedListenner {
		void onKeyboardChanged();
	}

	private OnSizeChangedListenner sizeChangedListener;

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setOnSizeChangedListener(OnSizeChangedListenner listener) {
		this.sizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout (old height 0) and width-only changes are not keyboard changes.
		if (oldh != 0 && h != oldh && w == oldw && sizeChangedListener != null) {
			sizeChangedListener.onKeyboardChanged();
		}
	}
}
