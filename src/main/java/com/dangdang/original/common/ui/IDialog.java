package com.dangdang.original.common.ui;

import android.app.Dialog;
import android.content.Context;

import com.dangdang.zframework.utils.UiUtil;

/**
 * Base of the app's dialogs. The subclass builds its content in initViews, which runs in this
 * constructor, so callers may bind data and listeners to the views before show().
 */
public abstract class IDialog extends Dialog {

	protected Context context;

	public IDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initViews();
	}

	/**
	 * Sets the content view and looks up its views. Runs before the subclass's own field
	 * initializers and constructor body.
	 */
	public abstract void initViews();

	protected final void showToast(int resId) {
		UiUtil.showToast(resId);
	}

	protected final void showToast(String text) {
		UiUtil.showToast(text);
	}
}
