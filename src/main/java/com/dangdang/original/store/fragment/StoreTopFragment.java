/*
 * Shows the bundled ranklist HTML page from the book store path, loading it on resume while
 * visible or when shown.
 */
package com.dangdang.original.store.fragment;

import com.dangdang.original.common.util.DDFileManager;

public class StoreTopFragment extends StoreRecommandFragment {

	public static final String RANK_URL = DDFileManager.getBookStorePath() + "ychtml/ranklist.html";

	@Override
	public final String getUrl() {
		return RANK_URL;
	}

	@Override
	public final void onAnimationEnd() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Covers a fragment that is already visible when it resumes; setUserVisibleHint covers one
		// shown later.
		if(getUserVisibleHint()){
			loadPage();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			loadPage();
		}
	}
}
