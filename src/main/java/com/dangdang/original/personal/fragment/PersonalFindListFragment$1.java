package com.dangdang.original.personal.fragment;

import com.dangdang.zframework.view.pulltorefresh.PullToRefreshBase;

/**
 * Both pull directions only end the refresh. They trigger no request.
 */
class PersonalFindListFragment$1 implements PullToRefreshBase.OnRefreshListener {
	final PersonalFindListFragment fragment;

	PersonalFindListFragment$1(PersonalFindListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onPullDownToRefresh() {
		fragment.pullToRefreshListView.onRefreshComplete();
	}

	@Override
	public final void onPullUpToRefresh() {
		fragment.pullToRefreshListView.onRefreshComplete();
	}
}
