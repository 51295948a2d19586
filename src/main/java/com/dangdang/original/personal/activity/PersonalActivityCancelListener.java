/*
 * Closes the blur overlay when the photo dialog is cancelled, by calling hideBlurOverlay on the
 * activity it holds.
 */
package com.dangdang.original.personal.activity;

import android.content.DialogInterface;

class PersonalActivityCancelListener implements DialogInterface.OnCancelListener {
	final PersonalActivity activity;

	PersonalActivityCancelListener(PersonalActivity activity) {
		this.activity = activity;
	}

	/**
	 * 取消选图弹窗时隐藏模糊背景
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.hideBlurOverlay();
	}
}
