/*
 * Turns to the previous page by passing an x position and an optional no-animation flag to the
 * read layout.
 */
package com.dangdang.original.reader.function.impl;

import com.dangdang.original.reader.DDReadApp;
import com.dangdang.zframework.utils.DRUiUtility;

/**
 * 上一页
 */
public class PrevPageFunction extends BaseFucntion {

	public PrevPageFunction(DDReadApp app) {
		super(app);
	}

	@Override
	protected final void doExecute(Object... parameters) {
		try {
			int screenWidth = DRUiUtility.getInstance(app.getContext()).getScreenWidth();
			
			// Integer division places the default point in the left sixth of the screen; for
			// example, 1080 / 3 / 2 gives 180.
			int toX = screenWidth/3/2;
			int toY = 0;
			boolean turnWithOutAnim = false;
			// This parameter handling matches NextPageFunction: x and y come from the caller, and
			// an optional third Boolean skips the animation.
			if (parameters.length >= 2) {
				toX = (Integer) parameters[0];
				toY = (Integer) parameters[1];
				try {
					turnWithOutAnim = (Boolean) parameters[2];
				} catch (Exception e) {
				}
			}

			getApp().getReadLayout().isPageVisible(toX, turnWithOutAnim);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
