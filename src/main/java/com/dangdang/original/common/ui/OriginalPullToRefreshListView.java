package com.dangdang.original.common.ui;

import android.content.Context;

import com.dangdang.zframework.view.pulltorefresh.PullToRefreshListView;

/**
 * The app's pull-to-refresh list, made in code; mode 1 pulls down, 2 pulls up, 3 both.
 */
public class OriginalPullToRefreshListView extends PullToRefreshListView {

	public OriginalPullToRefreshListView(Context context, int mode) {
		super(context, mode);
	}
}
