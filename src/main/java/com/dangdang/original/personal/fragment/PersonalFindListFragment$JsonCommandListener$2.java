package com.dangdang.original.personal.fragment;

/**
 * Posted from onFailed. Hides the loading overlay on the UI thread.
 */
class PersonalFindListFragment$JsonCommandListener$2 implements Runnable {
	final PersonalFindListFragment$JsonCommandListener listener;

	PersonalFindListFragment$JsonCommandListener$2(PersonalFindListFragment$JsonCommandListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.fragment.hideLoading(listener.fragment.contentView);
	}
}
