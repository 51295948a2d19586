package com.dangdang.ddsharesdk.qqapi;

import com.dangdang.ddsharesdk.ShareListenerManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Result listener for QZone shares. Completion and errors go to ShareListenerManager; a cancel
 * reports nothing.
 */
class QQShareHandle$2$1 implements IUiListener {
	final QQShareHandle$2 owner;

	QQShareHandle$2$1(QQShareHandle$2 owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel() {
	}

	@Override
	public final void onError(UiError error) {
		ShareListenerManager.getInstance().onError(new Exception("share to qq zone fail"));
	}

	@Override
	public final void onComplete(Object response) {
		ShareListenerManager.getInstance().onComplete(response);
	}
}
