package com.dangdang.original.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scroll view that keeps a bar of its content pinned under a header once the bar would scroll
 * up past it, and that plays the day-top list's bar animation once the list is scrolled into
 * sight.
 */
public class ObservableScrollView extends ScrollView {

	private View headerView;
	private View floatingBar;
	private StoreDayTopListView animationView;
	private final int[] location = new int[2];

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * bar is a view inside this scroll view's content; header is the view it stops under (its
	 * bottom edge is the limit).
	 */
	public final void setFloatingViews(View header, View bar) {
		this.headerView = header;
		this.floatingBar = bar;
		updateFloatingBar();
	}

	/**
	 * The list plays its animation the first time it is fully in sight.
	 */
	public final void setScrollAnimationView(StoreDayTopListView view) {
		this.animationView = view;
		checkAnimationView();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateFloatingBar();
		checkAnimationView();
	}

	private void updateFloatingBar() {
		if (headerView == null || floatingBar == null) {
			return;
		}
		headerView.getLocationInWindow(location);
		int limit = location[1] + headerView.getHeight();
		floatingBar.getLocationInWindow(location);
		// Where the bar would be without the pin.
		float naturalTop = location[1] - floatingBar.getTranslationY();
		float shift = Math.max(0, limit - naturalTop);
		floatingBar.setTranslationY(shift);
		// Drawn above the content it now covers.
		floatingBar.setTranslationZ(shift > 0 ? 1 : 0);
	}

	private void checkAnimationView() {
		if (animationView == null) {
			return;
		}
		animationView.getLocationInWindow(location);
		int listBottom = location[1] + animationView.getHeight();
		getLocationInWindow(location);
		if (listBottom <= location[1] + getHeight()) {
			animationView.playAnimation();
			animationView = null;
		}
	}
}
