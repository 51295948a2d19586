/*
 * Shows avatar drawables sent by PersonalActivityDrawableListener. For message 1 it looks inside
 * userInfoView for the view tagged PersonalActivity plus the image URL, as loadAvatar sets it, and
 * gives it the drawable.
 */
package com.dangdang.original.personal.activity;

import android.os.Handler;
import android.os.Message;

import com.dangdang.zframework.view.DDImageView;

class PersonalActivityHandler extends Handler {
	final PersonalActivity activity;

	PersonalActivityHandler(PersonalActivity activity) {
		this.activity = activity;
	}

	/**
	 * 显示加载完成的头像
	 * 
	 * @param msg
	 */
	@Override
	public void handleMessage(Message msg) {
		PersonalActivity.ImageHolder imageHolder;
		switch (msg.what) {
		case 1:
			if (activity.userInfoView != null) {
				imageHolder = (PersonalActivity.ImageHolder) msg.obj;
				if (imageHolder != null) {
					DDImageView imgView = (DDImageView) activity.userInfoView
							.findViewWithTag("PersonalActivity"
									+ imageHolder.url);
					// No match means the tag now holds another URL or the view is gone, and the
					// image is dropped.
					if (imgView != null) {
						imgView.setImageDrawable(imageHolder.drawable);
					}
				}
			}
			break;
		}
	}
}
