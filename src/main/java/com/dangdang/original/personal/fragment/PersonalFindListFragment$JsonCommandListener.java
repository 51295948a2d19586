package com.dangdang.original.personal.fragment;

import com.dangdang.zframework.network.command.OnCommandListener;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * Network callbacks are routed through runOnUiThread before touching views. The result object is
 * not read, and both outcomes only hide loading.
 */
class PersonalFindListFragment$JsonCommandListener implements OnCommandListener<Object> {
	final PersonalFindListFragment fragment;

	PersonalFindListFragment$JsonCommandListener(PersonalFindListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onFailed(NetResult netResult) {
		if (fragment.getActivity() == null) {
			return;
		}
		fragment.getActivity().runOnUiThread(new PersonalFindListFragment$JsonCommandListener$2(this));
	}

	@Override
	public final void onSuccess(Object object, NetResult netResult) {
		if (fragment.getActivity() == null) {
			return;
		}
		fragment.getActivity().runOnUiThread(new PersonalFindListFragment$JsonCommandListener$1(this));
	}
}
