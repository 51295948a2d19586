/*
 * Shows the bundled dissertation HTML page from the book store path, loading it whenever the
 * fragment resumes while visible or becomes visible to the user.
 */
package com.dangdang.original.store.fragment;

import com.dangdang.original.common.util.DDFileManager;

public class StoreSubjectFragment extends StoreRecommandFragment{

	public static final String DISSERTATION_URL = DDFileManager.getBookStorePath() + "ychtml/dissertation.html";
	
	@Override
	public  final String getUrl(){
		
		return DISSERTATION_URL;
	}
	
	/**
	 * The topic id; loadPage hands it to the page as its cacheKey. getUrl stays DISSERTATION_URL.
	 */
	public  final void setUrl(String url){
		this.url = url;
	}
	
	@Override
	public	final void onAnimationEnd() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Both paths call loadPage, so a fragment already visible loads on resume and one shown
		// later loads when the hint turns true.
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
