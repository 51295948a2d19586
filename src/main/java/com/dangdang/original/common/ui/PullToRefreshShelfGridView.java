/*
 * Wraps a ShelfGridView made from this view's own layout attributes and tells the pull-to-refresh
 * base when a pull may start: down only when the grid's top is in full view, up only when its
 * bottom is, and either way when there is no adapter or it is empty.
 */
package com.dangdang.original.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

import com.dangdang.zframework.view.pulltorefresh.PullToRefreshBase;

/**
 * Pull-to-refresh around the shelf grid. The grid takes the layout's attributes (columns,
 * spacing...).
 */
public class PullToRefreshShelfGridView extends PullToRefreshBase<ShelfGridView> {

	public PullToRefreshShelfGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ShelfGridView createRefreshableView(Context context, AttributeSet attrs) {
		ShelfGridView gridView = new ShelfGridView(context, attrs);
		// The attributes carry this view's id; the grid must not answer to it too.
		gridView.setId(View.NO_ID);
		return gridView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ShelfGridView gridView = getRefreshableView();
		Adapter adapter = gridView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// Position 0 being visible is not enough; the first row may be partly scrolled off, so its
		// top must reach the top padding.
		if (gridView.getFirstVisiblePosition() == 0) {
			View first = gridView.getChildAt(0);
			return first == null || first.getTop() >= gridView.getPaddingTop();
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ShelfGridView gridView = getRefreshableView();
		Adapter adapter = gridView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int last = adapter.getCount() - 1;
		if (gridView.getLastVisiblePosition() == last) {
			// getChildAt counts from the first visible position, so the adapter index is shifted;
			// e.g. first visible 8 and last index 11 gives child 3.
			View lastChild = gridView.getChildAt(last - gridView.getFirstVisiblePosition());
			return lastChild == null || lastChild.getBottom() <= gridView.getHeight() - gridView.getPaddingBottom();
		}
		return false;
	}
}
