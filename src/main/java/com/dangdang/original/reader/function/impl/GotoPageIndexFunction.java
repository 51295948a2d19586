/*
 * Selects a page by the Integer in the first parameter. A wrong type or an exception from
 * selectPage is caught and printed, so execute still returns true.
 */
package com.dangdang.original.reader.function.impl;

import com.dangdang.original.reader.DDReadApp;

/**
 * 根据页码跳转页面
 */
public class GotoPageIndexFunction extends BaseFucntion {

	public GotoPageIndexFunction(DDReadApp app) {
		super(app);
	}

	@Override
	protected final void doExecute(Object... parameters) {
		if (parameters != null && parameters.length > 0) {
			try {
				int value = (Integer) parameters[0];
				getApp().getPageAdapter().selectPage(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
