/*
 * Signals the app's event listener through onReaderReady; when no listener is set, it only logs a
 * warning.
 */
package com.dangdang.original.reader.function.impl;

import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.DDReadApp.IReaderEventListener;
import com.dangdang.zframework.log.LogM;

/**
 * 通知界面弹出顶底导航
 */
public class OperationMenuFunction extends BaseFucntion {

	public OperationMenuFunction(DDReadApp app) {
		super(app);
	}

	@Override
	protected final void doExecute(Object... parameters) {
		IReaderEventListener listener = getApp().getEventListener();
		if (listener != null) {
			listener.onReaderReady();
		} else {
			LogM.warn(getClass().getSimpleName(), "the IReaderEventListener for DDReadApp is null");
		}
	}
}
