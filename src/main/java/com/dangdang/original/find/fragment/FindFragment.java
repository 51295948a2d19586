/*
 * Shows either the discovery list or one discovery's detail as a local HTML page in a WebView,
 * chosen by whether a discovery id came in the arguments, and acts as the click listener of the
 * page's FindJsHandle. The page calls these listener methods through the WebView's JavaScript
 * bridge, which runs off the UI thread, so methods that touch views or start screens move to the
 * UI thread through runOnUi, and replies to the page go through callJs. A delete request answers
 * through handler, which reloads or shows an error toast. onFragmentDestroy drops pending messages
 * and destroys the WebView, after which callJs finds no view and drops its script.
 */
package com.dangdang.original.find.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.OriginalMainActivity;
import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseFragment;
import com.dangdang.original.common.jshandle.FindJsHandle;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.common.util.StoreUtil;
import com.dangdang.original.find.FindDetailActivity;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.StoreUpListRequest;
import com.dangdang.original.store.activity.StoreBookDetailActivity;
import com.dangdang.original.store.activity.StoreGodDetailActivity;
import com.dangdang.original.store.activity.StoreMoreCommentsActivity;
import com.dangdang.original.store.domain.StoreBook;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.ClickUtil;
import com.dangdang.zframework.utils.UiUtil;

import java.io.File;

/**
 * 发现页：本地 html（无发现 id 时为发现列表 found.html，有 id 时为详情 found_detail.html），
 * 以 FindJsHandle 作为页面的 JSHandle。
 * 页面用 sendStoreState 上报状态：在详情页即 (是否收藏, 评论数, 描述)，交给 FindDetailActivity.refreshBar；
 * getArguments(type) 以 javascript:setArguments(type, value) 回答最近一次上报的标题(0)或页码(1)。
 */
public class FindFragment extends OriginalBaseFragment implements FindJsHandle.OnHtmlClickListener {

    /**
     * Fixed once when the class loads; the file itself is read fresh on each reload.
     */
    public static final String LIST_HTML_PATH = DDFileManager.getBookStorePath() + "ychtml/found.html";

    private static final String ARG_DISCOVERY_ID = "EXTRA_DISCOVERY_ID";

    private String discoveryId;
    private ViewGroup rootView;
    private WebView webView;
    /**
     * One handle for the fragment's whole life, given to the page in createView.
     */
    private final FindJsHandle jsHandle = new FindJsHandle(this);

    /** 页面最近一次上报的状态 */
    private int lastPage;
    /**
     * Written on the bridge thread in sendStoreState and read in getArguments; null until the page
     * first reports.
     */
    private String stateTitle;

    /**
     * @param collected 进入时是否已收藏（收藏按钮由 FindDetailActivity 自己显示）
     * @param discoveryId 为空时显示发现列表
     */
    public static FindFragment newInstance(boolean collected, String discoveryId) {
        FindFragment fragment = new FindFragment();
        Bundle args = new Bundle();
        // Only the id goes into the arguments; a null or empty id makes reload show the list page.
        args.putString(ARG_DISCOVERY_ID, discoveryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments discoveryId stays null and the list page is shown.
        if (getArguments() != null) {
            discoveryId = getArguments().getString(ARG_DISCOVERY_ID);
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        rootView = (ViewGroup) inflater.inflate(R.layout.find_fragment, null);
        webView = (WebView) rootView.findViewById(R.id.webview);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("gbk");
        webView.getSettings().setAllowFileAccess(true);
        // The name the page's scripts use to reach the bridge.
        webView.addJavascriptInterface(jsHandle, "JSHandle");
        // Transparent, so the fragment's background shows until the page paints.
        webView.setBackgroundColor(0);
        reload();
        return rootView;
    }

    /**
     * 重新加载页面
     */
    public final void reload() {
        // Before createView or after onFragmentDestroy there is no WebView to load into.
        if (webView == null) {
            return;
        }
        String path = TextUtils.isEmpty(discoveryId) ? LIST_HTML_PATH : FindDetailActivity.DETAIL_HTML_PATH;
        // The loading view stays until the page calls loadDataComplete or a delete reply reaches
        // handler.
        showLoading(rootView, 0);
        // The HTML is read from disk and handed over as a string, so the page resolves relative
        // links against BASE_URL_PREFIX rather than the file's own location.
        webView.loadDataWithBaseURL(FindDetailActivity.BASE_URL_PREFIX, DDFileManager.readFileToString(new File(path)),
                "text/html", "utf-8", null);
    }

    private void runOnUi(Runnable runnable) {
        // A callback that arrives after the fragment has left its activity is dropped, not queued.
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    private void callJs(final String script) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, since onFragmentDestroy may null the view
                // between posting and running.
                if (webView != null) {
                    webView.loadUrl("javascript:" + script);
                }
            }
        });
    }

    @Override
    public String getDiscoveryID() {
        // An absent id is reported to the page as an empty string.
        return discoveryId == null ? "" : discoveryId;
    }

    @Override
    public void getArguments(String type) {
        // Type "0" asks for the title and any other type for the page number; e.g. after
        // sendStoreState(3, 0, "A"), type "1" answers "3" and type "0" answers "A".
        String value = "0".equals(type) ? (stateTitle == null ? "" : stateTitle) : String.valueOf(lastPage);
        // Single quotes in the value are escaped so it stays one JavaScript string; e.g. the title
        // It's becomes setArguments('0','It\'s').
        callJs("setArguments('" + type + "','" + value.replace("'", "\\'") + "')");
    }

    @Override
    public void loadDataComplete() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                hideLoading(rootView);
            }
        });
    }

    /**
     * 打开一条发现（与当前不同时）
     */
    @Override
    public void setDiscoveryArguments(final String discoveryID, final String title, int type, final String content,
            final String img, String link) {
        // Tapping the discovery already shown here, or one with no id, opens nothing.
        if (TextUtils.isEmpty(discoveryID) || discoveryID.equals(discoveryId)) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Nothing opens while isFastClick reports true.
                if (!ClickUtil.isFastClick()) {
                    Intent intent = new Intent(getActivity(), FindDetailActivity.class);
                    intent.putExtra("EXTRA_DISCOVERY_ID", discoveryID);
                    intent.putExtra("EXTRA_DISCOVERY_TITLE", title);
                    intent.putExtra("EXTRA_DISCOVERY_DESC", content);
                    intent.putExtra("EXTRA_DISCOVERY_PIC", img);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 这条发现的评论
     */
    @Override
    public void goComment(final String bookId) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(bookId) && !ClickUtil.isFastClick()) {
                    Intent intent = new Intent(getActivity(), StoreMoreCommentsActivity.class);
                    intent.putExtra("EXTRA_SALE_ID", bookId);
                    intent.putExtra("EXTRA_COMMENT_TYPE", 1);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void goFoundStore() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Goes to the main screen with the find-tab extra, from the list or from a detail.
                Intent intent = new Intent(getActivity(), OriginalMainActivity.class);
                intent.putExtra("EXTRA_MAIN_TAG", "EXTRA_MAIN_TAG_FIND");
                startActivity(intent);
            }
        });
    }

    /**
     * stateStr 为页面的回调函数名，以 {id: "1"/"0"} 告诉页面哪些书已在书架上
     */
    @Override
    public void readStates(String bookIds, final String stateStr) {
        if (TextUtils.isEmpty(bookIds) || getActivity() == null) {
            return;
        }
        JSONObject states = new JSONObject();
        // Ids are comma separated and empty pieces are skipped; e.g. "12,,34" with only 12 on the
        // shelf maps 12 to "1" and 34 to "0".
        for (String id : bookIds.split(",")) {
            if (!TextUtils.isEmpty(id)) {
                states.put(id, ShelfUtil.getInstance(getActivity()).containsMediaId(id) ? "1" : "0");
            }
        }
        // stateStr is called as a page function with the JSON text as one single-quoted argument.
        callJs(stateStr + "('" + states.toString() + "')");
    }

    /**
     * 参数依次为 saleId, mediaId, 书名, 封面, 分类编号, 分类名, 作者, 是否完本, 简介
     */
    @Override
    public void readbook(final String saleId, final String mediaId, final String title, final String coverPic,
            String categoryCode, final String categoryName, final String authorPenName, final String isFull,
            final String descs) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                StoreBook storeBook = new StoreBook();
                storeBook.setSaleId(saleId);
                storeBook.setMediaId(mediaId);
                storeBook.setTitle(title);
                storeBook.setCoverPic(coverPic);
                storeBook.setCategorys(categoryName);
                storeBook.setAuthorPenname(authorPenName);
                try {
                    // A null or non-numeric isFull throws here; it is only logged, isFull stays
                    // unset and the book still opens.
                    storeBook.setIsFull(Integer.valueOf(isFull));
                } catch (Exception e) {
                    LogM.d("FindFragment", "isFull error");
                }
                storeBook.setDescs(descs);
                StoreUtil.openReadActivity(getActivity(), storeBook, "", "");
            }
        });
    }

    /**
     * 取消收藏一条发现，成功后重新加载
     */
    @Override
    public void delDiscovery(final String discoveryID, String discoveryType) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(discoveryID)) {
                    // The loading view covers the page until handler gets the reply.
                    showLoading(rootView, 0);
                    // The reply comes back as a message to handler below.
                    sendRequest(new StoreUpListRequest("discover", "delete", discoveryID, handler));
                }
            }
        });
    }

    @Override
    public void showBookDetail(final String bid, String datavid) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(bid) && !ClickUtil.isFastClick()) {
                    Intent intent = new Intent(getActivity(), StoreBookDetailActivity.class);
                    intent.putExtra("EXTRA_SALE_ID", bid);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void goGodDetail(final String guid) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(guid) && !ClickUtil.isFastClick()) {
                    Intent intent = new Intent(getActivity(), StoreGodDetailActivity.class);
                    intent.putExtra("BIG_GOD_AUTHOR_ID", guid);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void sendStoreState(final int lastPage, final int isLastPage, final String title) {
        // Stored before the move to the UI thread, so a getArguments call right after already sees
        // these values.
        this.lastPage = lastPage;
        this.stateTitle = title;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Only the detail screen has the bar; in other hosts the state is just stored.
                if (getActivity() instanceof FindDetailActivity) {
                    ((FindDetailActivity) getActivity()).refreshBar(lastPage, isLastPage, title);
                }
            }
        });
    }

    /**
     * Every message hides the loading view first; 120 reloads the page, while 119 and 164 carry a
     * ResultExpCode whose message is toasted, or a fixed string when it is missing.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading(rootView);
            switch (msg.what) {
                case 120:
                    reload();
                    break;
                case 119:
                case 164:
                    ResultExpCode error = (ResultExpCode) msg.obj;
                    UiUtil.showToast(error == null || TextUtils.isEmpty(error.errorMessage)
                            ? getString(R.string.http_card_3) : error.errorMessage);
                    break;
            }
        }
    };

    @Override
    public void onAnimationEnd() {
    }

    @Override
    public void onFragmentDestroy() {
        // Drops pending replies so none reloads or toasts after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        jsHandle.setJsHandle(null);
        if (webView != null) {
            // Destroyed and nulled so that reload and callJs do nothing afterwards.
            webView.destroy();
            webView = null;
        }
    }
}
