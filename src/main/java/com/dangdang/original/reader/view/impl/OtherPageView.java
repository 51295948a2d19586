/*
 * Base for reader pages that are not laid-out text. It ignores click listeners and interactivity,
 * reports zero pages and a zero layout result, and does nothing in onLayout. updateLayout sets
 * slideOffset, which subclasses add to their width.
 */
package com.dangdang.original.reader.view.impl;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.original.reader.view.IAnimation;
import com.dangdang.original.reader.view.IPageView;
import com.dangdang.original.reader.view.IReadLayout;

public class OtherPageView extends IPageView {
	/**
	 * Stays 5 raw pixels until updateLayout runs.
	 */
	protected int slideOffset = 5;

	public OtherPageView(Context context) {
		super(context);
	}

	@Override
	public final void updateLayout() {
		if (ReadConfig.getInstance().getAnimationType() == IAnimation.DAnimType.Slide) {
			float density = this.getDensity();
			// Scaled by screen density, so a density of 2.0 gives 10 pixels. Any other animation
			// type gives 0.
			slideOffset = (int) (5 * density);
		} else {
			slideOffset = 0;
		}
	}

	@Override
	public final void setPageClickListener(View.OnClickListener l) {
		// Do nothing
	}

	@Override
	public final void setInteractive(boolean interactive) {
		// Do nothing
	}

	@Override
	public final int layoutContent(IReadLayout.DrawingType drawingType, IReadLayout.DrawPoint baseDrawPoint, 
			IReadLayout.DrawPoint offsetDrawPoint, IReadLayout.DrawPoint focusIndexPoint, Rect[] rects) {
		return 0;
	}

	@Override
	public final int getPageCount() {
		return 0;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// DO NOTHING
	}
}
