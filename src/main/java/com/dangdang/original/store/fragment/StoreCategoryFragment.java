/*
 * Shows the store's classification page, a local HTML file under the book store path, and loads it
 * whenever the page becomes visible or resumes while visible.
 */
package com.dangdang.original.store.fragment;

import com.dangdang.original.common.util.DDFileManager;

/**
 * 分类
 */
public class StoreCategoryFragment extends StoreRecommandFragment {
    public static final String classificationUrl = DDFileManager.getBookStorePath() + "ychtml/classification.html";


    @Override
    public final String getUrl() {
        return classificationUrl;
    }

    @Override
    public final void onAnimationEnd() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume reloads only when the page is visible.
        if (getUserVisibleHint())
            loadPage();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadPage();
        }
    }
}
