/*
 * Expects a GoToParams as the first parameter. It resets the read layout's scroll to the origin
 * and then asks the page adapter to go to that position. With null or empty parameters it does
 * nothing.
 */
package com.dangdang.original.reader.function.impl;

import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.adapter.IPageAdapter.DDirection;
import com.dangdang.original.reader.manager.GoToParams;

/**
 * 根据章节信息获取页码，并指定跳转页码
 */
public class GotoPageByChapterFunction extends BaseFucntion {

	public GotoPageByChapterFunction(DDReadApp app) {
		super(app);
	}

	@Override
	protected final void doExecute(Object... parameters) {
		if (parameters != null && parameters.length > 0) {
			GoToParams params = (GoToParams) parameters[0];
			DDirection direction = DDirection.LeftToRight;
			// The scroll offset is cleared before the jump so that the new page is shown from its
			// top-left corner.
			getApp().getReadLayout().scrollToPoint(0, 0);
			getApp().getPageAdapter().goTo(params);
		}
	}
}
