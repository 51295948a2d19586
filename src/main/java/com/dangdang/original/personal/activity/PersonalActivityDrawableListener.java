/*
 * Receives avatar drawables from ImageManager and hands each to the activity's handler2 as message
 * 1, wrapped in an ImageHolder with its URL. A null drawable sends no message, so the avatar keeps
 * its current image.
 */
package com.dangdang.original.personal.activity;

import android.graphics.drawable.Drawable;
import android.os.Message;

import com.dangdang.original.R;
import com.dangdang.zframework.network.image.ImageManager;

class PersonalActivityDrawableListener implements ImageManager.DrawableListener {
	final PersonalActivity activity;

	PersonalActivityDrawableListener(PersonalActivity activity) {
		this.activity = activity;
	}

	/**
	 * 头像加载完成后交给界面线程显示
	 * 
	 * @param imgUrl
	 * @param d
	 */
	@Override
	public final void onImageLoaded(String imgUrl, Drawable d) {
		if (d != null) {
			PersonalActivity.ImageHolder holder = new PersonalActivity.ImageHolder();
			holder.url = imgUrl;
			holder.drawable = d;
			if (holder.drawable == null) {
				holder.drawable = activity.getResources().getDrawable(
						R.drawable.head_default);
			}
			// handler2 is created with the activity, so display runs on the thread that created
			// it.
			Message msg = activity.handler2.obtainMessage(1);
			msg.obj = holder;
			activity.handler2.sendMessage(msg);
		}
	}
}
