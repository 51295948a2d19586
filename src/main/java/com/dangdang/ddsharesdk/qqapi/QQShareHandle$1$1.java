package com.dangdang.ddsharesdk.qqapi;

import com.dangdang.ddsharesdk.ShareListenerManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Result listener for QQ friend shares. Completion and errors go to ShareListenerManager; a cancel
 * reports nothing.
 */
class QQShareHandle$1$1 implements IUiListener {
	final QQShareHandle$1 owner;

	QQShareHandle$1$1(QQShareHandle$1 owner) {
		this.owner = owner;
	}

	@Override
	public final void onComplete(Object response) {
		ShareListenerManager.getInstance().onComplete(response);
	}

	@Override
	public final void onError(UiError error) {
		ShareListenerManager.getInstance().onError(new Exception("share to qq friend fail"));
	}

	@Override
	public final void onCancel() {
	}
}
