/*
 * Shows a store page from a local html file inside a WebView. createView finds the WebView and
 * sets it up. loadPage then reads the file named by getUrl into a string and loads it with a file:
 * base under ychtml/, so relative paths in the page resolve there. Only the exact
 * StoreRecommandFragment class loads itself on resume or when it becomes visible. loadDataComplete
 * hides the loading overlay on the UI thread, and onFragmentDestroy detaches jsHandle and destroys
 * the WebView.
 */
package com.dangdang.original.store.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseStoreHtmlFragment;
import com.dangdang.original.common.util.DDFileManager;

import java.io.File;

/**
 * 书城推荐页；排行、分类、专题页沿用它，只换页面文件。页面是 ychtml 下的本地 html，通过 JSHandle 与本地交互。
 */
public class StoreRecommandFragment extends OriginalBaseStoreHtmlFragment {

    private static final String BASE_URL = "file://" + DDFileManager.getBookStorePath() + "ychtml/";

    public static final String RECOMMAND_URL = DDFileManager.getBookStorePath() + "ychtml/recommend.html";

    /**
     * 专题 id；非空时作为 cacheKey 交给专题页，页面显示该专题且不读写离线缓存
     */
    protected String url;

    private ViewGroup rootView;

    /**
     * 页面文件路径
     */
    public String getUrl() {
        return RECOMMAND_URL;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = super.createView(inflater);
        rootView = (ViewGroup) view;
        webView = (WebView) view.findViewById(R.id.webview);
        initWebView();
        return view;
    }

    /**
     * 按当前频道加载页面；视图未建好时不做事，onResume 时再加载
     */
    public void loadPage() {
        if (webView == null || getActivity() == null) {
            return;
        }
        initPageFlags();
        // A null url becomes an empty key rather than null.
        cacheKey = url == null ? "" : url;
        // The file is read from disk on every load, so a refresh picks up a changed file.
        String html = DDFileManager.readFileToString(new File(getUrl()));
        showLoading(rootView, 0);
        webView.loadDataWithBaseURL(BASE_URL, html, "text/html", "utf-8", null);
    }

    /**
     * 频道切换后重新加载
     */
    public void refresh() {
        loadPage();
    }

    @Override
    public void loadDataComplete() {
        if (getActivity() != null) {
            // The view work is posted to the UI thread, and nothing happens once the fragment has
            // lost its activity.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading(rootView);
                }
            });
        }
    }

    /**
     * 推荐页自己在可见时加载；子类在各自的 onResume / setUserVisibleHint 里加载
     */
    @Override
    public void onResume() {
        super.onResume();
        // The exact class comparison means a subclass inherits this method but skips this load.
        if (getClass() == StoreRecommandFragment.class && getUserVisibleHint()) {
            loadPage();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getClass() == StoreRecommandFragment.class && isVisibleToUser) {
            loadPage();
        }
    }

    @Override
    public void onAnimationEnd() {
    }

    @Override
    public void onFragmentDestroy() {
        // Clears the bridge before destroying the WebView; webView is then nulled so a later
        // loadPage returns early.
        jsHandle.setJsHandle(null);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
