/*
 * Keeps the DDReadApp passed to the constructor, which subclasses reach through the field app or
 * through getApp().
 */
package com.dangdang.original.reader.function.impl;

import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.function.IFunction;

public abstract class BaseFucntion extends IFunction {

	protected DDReadApp app;
	
	public BaseFucntion(DDReadApp app) {
		this.app = app;
	}

	public final DDReadApp getApp() {
		return app;
	}
}
