package com.dangdang.ddsharesdk.qqapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * Worker thread body for QZone shares. It reads handle.tencent, which shareToQZone sets before
 * starting the thread.
 */
class QQShareHandle$2 implements Runnable {
	final QQShareHandle handle;
	final Activity activity;
	final Bundle bundle;

	QQShareHandle$2(QQShareHandle handle, Activity activity, Bundle bundle) {
		this.handle = handle;
		this.activity = activity;
		this.bundle = bundle;
	}

	@Override
	public void run() {
		handle.tencent.shareToQzone(this.activity, this.bundle, new QQShareHandle$2$1(this));
	}
}
