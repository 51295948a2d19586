package com.dangdang.ddsharesdk.qqapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * Worker thread body that sends the prepared bundle to QQ friends through the handle's QQShare.
 */
class QQShareHandle$1 implements Runnable {
	final QQShareHandle handle;
	final Activity activity;
	final Bundle bundle;

	QQShareHandle$1(QQShareHandle handle, Activity activity, Bundle bundle) {
		this.handle = handle;
		this.activity = activity;
		this.bundle = bundle;
	}

	@Override
	public void run() {
		handle.qqShare.shareToQQ(this.activity, this.bundle, new QQShareHandle$1$1(this));
	}
}
