/*
 * Wraps a Dialog around a content view, shown either at the bottom at full width or centered at a
 * given width. It closes on an outside touch by default. Each constructor runs setup and then the
 * onContentSet hook for subclasses. show and dismiss check whether the dialog is showing, so
 * repeated calls do nothing.
 */
package com.dangdang.original.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dangdang.original.R;

public class BottomDialog {

	protected Dialog dialog;

	public BottomDialog(Context context, View content) {
		setupDialog(context, content, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT);
		
		onContentSet(content);
	}

	public BottomDialog(Context context, View content, int width) {
		setupDialog(context, content, Gravity.CENTER, width);
		
		onContentSet(content);
	}

	/**
	 * With a null context or content, dialog stays null. show and dismiss then return early, but
	 * setOnCancelListener and disableCancelOnTouchOutside need a dialog that was set up.
	 */
	private void setupDialog(Context context, View content, int gravity, int width) {
		if (context == null || content == null) {
			return;
		}

		dialog = new Dialog(context, R.style.BottomDialog);
		dialog.setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.BottomDialogAnimations);
		window.setGravity(gravity);

		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.x = 0;
		wlp.y = 0;
		wlp.width = width;
		wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Applies the edited attributes to the window: zero offsets, the chosen width and a
		// wrapped height.
		dialog.onWindowAttributesChanged(wlp);
		dialog.setCanceledOnTouchOutside(true);
	}

	private boolean isDialogShowing() {
		if (dialog == null) {
			return false;
		}

		return dialog.isShowing();
	}

	public final void show() {
		if (dialog == null || isDialogShowing()) {
			return;
		}

		// Any exception thrown by Dialog.show is printed and not passed on.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
		dialog.setOnCancelListener(cancelListener);
	}

	/**
	 * Called at the end of each constructor, even when setupDialog returned early because context
	 * or content was null.
	 */
	protected void onContentSet(View content) {
	}

	public final void dismiss() {
		if (dialog == null || !isDialogShowing()) {
			return;
		}

		dialog.dismiss();
	}

	public final void disableCancelOnTouchOutside() {
		dialog.setCanceledOnTouchOutside(false);
	}
}
