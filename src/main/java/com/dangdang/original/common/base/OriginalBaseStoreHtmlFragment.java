/*
 * Serves as the abstract base for store fragments that show HTML pages in a WebView and answer
 * calls made by the page's scripts. initWebView configures the view and registers jsHandle,
 * through which the page invokes the OnHtmlClickListener methods below. Each callback does its
 * work inside runOnUiThread. Most navigation callbacks first check ClickUtil.isFastClick and,
 * where an id is passed, that it is non-empty, then open an activity. Data callbacks answer the
 * page by loading a "javascript:callback('...')" URL into webView. The flags set by initPageFlags
 * decide the page type and the extra argument sent back to the page.
 */
package com.dangdang.original.common.base;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.OriginalConfig;
import com.dangdang.original.R;
import com.dangdang.original.WebActivity;
import com.dangdang.original.common.jshandle.JsHandle;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.common.util.StoreUtil;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.personal.activity.PersonalMonthlyPaymentActivity;
import com.dangdang.original.personal.activity.PersonalRechargeActivity;
import com.dangdang.original.store.activity.StoreBookDetailActivity;
import com.dangdang.original.store.activity.StoreCategoryActivity;
import com.dangdang.original.store.activity.StoreGodActivity;
import com.dangdang.original.store.activity.StoreGodDetailActivity;
import com.dangdang.original.store.activity.StoreHistorySubjectItemActivity;
import com.dangdang.original.store.activity.StoreHistorySubjectListActivity;
import com.dangdang.original.store.activity.StoreLuckyActivity;
import com.dangdang.original.store.activity.StoreListActivity;
import com.dangdang.original.store.activity.StorePersonalActivity;
import com.dangdang.original.store.activity.StoreRewardsActivity;
import com.dangdang.original.store.activity.StoreSecondCategoryActivity;
import com.dangdang.original.store.domain.StoreBook;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.utils.ClickUtil;
import com.dangdang.zframework.utils.DangDangParams;
import com.dangdang.zframework.utils.NetUtil;

/**
 * 书城静态页面基类
 */
public abstract class OriginalBaseStoreHtmlFragment extends OriginalBaseFragment implements OriginalBaseFragmentGroup.onScrollListener, JsHandle.OnHtmlClickListener {

    /**
     * Subclasses assign this view; initWebView, loadImage, readStates and imagePathListener check
     * it for null before use, while the other reply paths assume it is set.
     */
    public WebView webView;

    /**
     * Bridge object the page calls into; createView replaces it with a new instance, and
     * initWebView registers whichever instance is current, so initWebView has to run after
     * createView to expose the replacement.
     */
    protected JsHandle jsHandle = new JsHandle(this);

    /**
     * 是否为竖版
     */
    protected boolean isVertical = true;
    /**
     * 是否是分类页
     */
    protected boolean isCategoryPage = false;

    /**
     * While this is non-empty, getCacheData and saveCacheData do nothing and getNativeInfo sends
     * it as the fifth argument for "dissertation" pages; it starts empty and nothing here assigns
     * it.
     */
    protected String cacheKey = "";
    /**
     * Page function that imagePathListener calls for images resolved later; loadImage sets it only
     * while it is empty, so the first non-empty callback name is kept for the fragment's lifetime.
     */
    protected String imageCallback;

    /**
     * Every override only delegates to super, so the page gets the default chrome behaviour with a
     * client installed.
     */
    protected final WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            super.onConsoleMessage(message, lineNumber, sourceID);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            return super.onConsoleMessage(message);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

    };

    /**
     * Scroll notifications from the fragment group are ignored, and final stops subclasses from
     * reacting to them.
     */
    @Override
    public final void onScrollStart() {
    }

    @Override
    public final void onScrollEnd() {
    }

    /**
     * Does nothing when webView is still null, so subclasses must assign the view first.
     */
    protected final void initWebView() {
        if (webView != null) {
            webView.setHorizontalScrollBarEnabled(false);
            webView.setHorizontalScrollbarOverlay(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setVerticalScrollbarOverlay(false);
            webView.setScrollbarFadingEnabled(false);
            // Enabling JavaScript is wrapped so a failure only prints a trace and the remaining
            // settings and the bridge are still applied.
            try {
                webView.getSettings().setJavaScriptEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Page text that declares no encoding is decoded as GBK.
            webView.getSettings().setDefaultTextEncodingName("gbk");
            // the pages and their scripts are local files under ychtml/
            webView.getSettings().setAllowFileAccess(true);
            // Page scripts reach jsHandle as the global object "JSHandle".
            webView.addJavascriptInterface(jsHandle, "JSHandle");
            webView.setWebChromeClient(chromeClient);
            // Returning true marks every long press as handled, so the WebView's own long-press
            // handling does not run.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            // Colour 0 is fully transparent, so the fragment layout behind the page shows through.
            webView.setBackgroundColor(0);
            webView.setVerticalFadingEdgeEnabled(true);
        }

    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated without a parent, so the caller is responsible for attaching the returned view.
        View view = inflater.inflate(R.layout.original_fragment_store_html, null);
        jsHandle = new JsHandle(this);
        return view;
    }

    /**
     * 初始化是否为竖版,是否为分类类页面
     */
    public final void initPageFlags() {
        // isCategoryPage is only ever set to true here and never reset, so a fragment hosted by
        // StoreCategoryActivity keeps the category flag.
        isVertical = OriginalConfigManager.getInstance().isNpChannel();
        if (getActivity() != null && getActivity() instanceof StoreCategoryActivity) {
            isCategoryPage = true;
        }
    }

    /**
     * Derives the two-letter code sent to the page: vertical non-category gives "NP", vertical
     * category gives "VP", non-vertical non-category gives "VP", and non-vertical category gives
     * "NP", so the category flag flips the result.
     */
    public final String getPageType() {
        String pageType;
        if (isVertical) {
            pageType = isCategoryPage ? "VP" : "NP";
        } else {
            pageType = isCategoryPage ? "NP" : "VP";
        }
        return pageType;
    }

    @Override
    public void changeClassification(String sex) {
        LogM.log("changeClassification", "sexType = " + sex);

        // Repeated taps that ClickUtil reports as too fast are dropped, so one tap opens one
        // screen.
        if (!ClickUtil.isFastClick()) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), StoreCategoryActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void getCacheData(final String cacheName, final String callback) {
        LogM.log("-------------getCacheData", "cacheName = " + cacheName + "------callback  =" + callback);

        if (TextUtils.isEmpty(cacheKey)) {

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String cacheKeyT = DDFileManager.readStringCache(cacheName);
                    webView.loadUrl("javascript:" + callback + "('" + cacheKeyT + "')");
                }
            });
        }
    }

    @Override
    public void getNativeInfo(final String type, final String callback) {
        LogM.log("-------------getNativeInfo", "type = " + type + "------callback  =" + callback);

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                boolean networkState = NetUtil.isNetworkAvailable(getActivity());
                String netStateString;
                if (networkState) {
                    netStateString = "1";
                } else {
                    netStateString = "0";
                }

                if ("dissertation".equals(type)) {
                    webView.loadUrl("javascript:" + callback + "('" + OriginalConfig.getMediaHost() + "','" + getPageType() + "','" + netStateString + "','" + DangDangParams.getPublicParams()
                            + "','" + cacheKey + "')");
                } else {
                    // 分类页传“2”,其他页面传“1”
                    if (isCategoryPage) {
                        webView.loadUrl("javascript:" + callback + "('" + OriginalConfig.getMediaHost() + "','" + getPageType() + "','" + netStateString + "','"
                                + DangDangParams.getPublicParams() + "','2')");
                    } else {
                        webView.loadUrl("javascript:" + callback + "('" + OriginalConfig.getMediaHost() + "','" + getPageType() + "','" + netStateString + "','"
                                + DangDangParams.getPublicParams() + "','1')");
                    }
                }
            }
        });

    }

    @Override
    public void goAuthor(final String authorId) {

        LogM.log("goAuthor", "authorId = " + authorId);
        if (!ClickUtil.isFastClick()) {
            if (!TextUtils.isEmpty(authorId)) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), StoreGodDetailActivity.class);
                        intent.putExtra("BIG_GOD_AUTHOR_ID", authorId);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void goCustom(final String custId) {
        LogM.log("goCustom", "goCustom = " + custId);

        if (!ClickUtil.isFastClick()) {
            if (!TextUtils.isEmpty(custId)) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), StorePersonalActivity.class);
                        intent.putExtra("cust_id", custId);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void goMonthlyPayment() {
        LogM.log("goMonthlyPayment", "goMonthlyPayment");

        if (!ClickUtil.isFastClick()) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (AccountManager.getInstance().isLoggedIn()) {
                        Intent intent = new Intent(getActivity(), PersonalMonthlyPaymentActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }

                }
            });
        }
    }

    @Override
    public void goRecharge() {
        LogM.log("goRecharge", "goRecharge");
        if (!ClickUtil.isFastClick()) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (AccountManager.getInstance().isLoggedIn()) {
                        Intent intent = new Intent(getActivity(), PersonalRechargeActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public void goTopicHistory() {
        LogM.log("goTopicHistory", "goTopicHistory");
        if (!ClickUtil.isFastClick()) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), StoreHistorySubjectListActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void haoShangBang() {
        LogM.log("haoShangBang", "haoShangBang");
        if (!ClickUtil.isFastClick()) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), StoreRewardsActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Called by ImageManager once an image path is resolved; a null path becomes "" so the page
     * still gets two string arguments, and the reply goes to imageCallback rather than the
     * callback of the original request.
     */
    ImageManager.ImagePathListener imagePathListener = new ImageManager.ImagePathListener() {

        @Override
        public void onPathReady(final String url, String path) {
            if (webView != null && getActivity() != null) {
                if (path == null) {
                    path = "";
                }
                final String finalPath = path;
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + imageCallback + "('" + url + "','" + finalPath + "')");
                    }
                });
            }
        }
    };

    @Override
    public void loadImage(final String imageUrl, final String callback) {

        LogM.log("loadImage", "loadImage" + imageUrl);

        if (!TextUtils.isEmpty(imageUrl) && webView != null) {
            String cachePath = ImageManager.getInstance().getImageCachePath(imageUrl, imagePathListener, imageUrl);
            if (TextUtils.isEmpty(imageCallback)) {
                imageCallback = callback;
            }
            if (!TextUtils.isEmpty(cachePath)) {
                if (cachePath == null) {
                    cachePath = "";
                }
                final String finalPath = cachePath;
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + callback + "('" + imageUrl + "','" + finalPath + "')");
                    }
                });
            }
        }

    }

    @Override
    public void readStates(final String strings, final String callback) {
        if (!TextUtils.isEmpty(strings) && webView != null) {
            String[] ids = strings.split(",");
            final JSONObject object = new JSONObject();
            for (String id : ids) {
                if (!TextUtils.isEmpty(id)) {
                    if (ShelfUtil.getInstance(getActivity()).containsMediaId(id)) {
                        object.put(id, "1");
                    } else {
                        object.put(id, "0");
                    }
                }
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + callback + "('" + object.toString() + "')");
                }
            });

        }
    }

    @Override
    public void readbook(final String saleId, final String mediaId, final String title, final String coverPic, final String categoryCode, final String categoryName,
                         final String authorPenName, final String isFull, final String descs) {
        LogM.log("readbook", "saleId = " + saleId + "------" + "mediaId = " + mediaId + "-----title = " + title + "-----coverPic = " + coverPic + "---categorycode = " + categoryCode
                + "-----categoryname =" + categoryName + "-----authorPenName=" + authorPenName + "--isFull=" + isFull + "------descs = " + descs);

        if (!ClickUtil.isFastClick()) {

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    StoreBook storeBook = new StoreBook();
                    storeBook.setSaleId(saleId);
                    storeBook.setMediaId(mediaId);
                    storeBook.setTitle(title);
                    storeBook.setCoverPic(coverPic);
                    storeBook.setCategorys(categoryName);
                    storeBook.setAuthorPenname(authorPenName);
                    // isFull is parsed with Integer.valueOf; a null or non-numeric value is logged
                    // and isFull is left unset instead of aborting the open.
                    try {
                        storeBook.setIsFull(Integer.valueOf(isFull));
                    } catch (Exception e) {
                        LogM.d("", "isFull error");
                    }
                    storeBook.setDescs(descs);
                    StoreUtil.openReadActivity(getActivity(), storeBook, "", "");

                }
            });

        }

    }

    @Override
    public void saveCacheData(final String cacheName, final String cacheData) {
        LogM.log("-------------saveCacheData", "cacheName = " + cacheName + "------cacheData  =" + cacheData);

        if (TextUtils.isEmpty(cacheKey)) {

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // 去掉换行并转义引号后再写入缓存
                    DDFileManager.saveStringCache(cacheData.replaceAll("\r|\n", "").replaceAll("\\\"", "\\\\\"").replaceAll("\\'", "\\\\'"), cacheName);
                }
            });
        }

    }

    @Override
    public void showActivity(final String activityUrl, final String title) {
        LogM.log("showActivity", "activityUrl= " + activityUrl + "----title=" + title);

        if (!ClickUtil.isFastClick()) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", activityUrl);
                    intent.putExtra("title", title);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void showBookDetail(final String saleId) {
        LogM.log("showBookDetail", "saleId = " + saleId);
        if (!ClickUtil.isFastClick()) {
            if (!TextUtils.isEmpty(saleId)) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), StoreBookDetailActivity.class);
                        intent.putExtra("EXTRA_SALE_ID", saleId);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void showClassificationList(final String columnCode, final String title) {
        LogM.log("showClassificationList", "columnCode = " + columnCode + " -----title =" + title);
        if (!ClickUtil.isFastClick()) {
            if (!TextUtils.isEmpty(columnCode)) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), StoreSecondCategoryActivity.class);
                        intent.putExtra("SECOND_CATEGORY_TYPE", columnCode);
                        intent.putExtra("SECOND_CATEGORY_NAME", title);
                        if (isCategoryPage) {
                            intent.putExtra("SECOND_CATEGORY_BOOLEAN_IS_ADD_CHANNELTYPE", true);
                        }
                        startActivity(intent);
                    }
                });

            }
        }
    }

    @Override
    public void showColumnList(final String columnCode, final String title) {
        LogM.log("showColumnList", " columnCode=" + columnCode + "----title =" + title);
        if (!ClickUtil.isFastClick()) {
            if (!TextUtils.isEmpty(columnCode)) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), StoreListActivity.class);
                        intent.putExtra("EXTRA_STRING_TYPE", columnCode);
                        intent.putExtra("EXTRA_STRING_TITLE", title);
                        intent.putExtra("EXTRA_BOOLEAN_IS_COLUMNCODE", true);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void showDsddwList() {
        LogM.log("showDsddwList", "showDsddwList");
        if (!ClickUtil.isFastClick()) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), StoreGodActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void showLucky() {
        LogM.log("showLucky", "showLucky");
        if (!ClickUtil.isFastClick()) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), StoreLuckyActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void showRankList(final String columnCode, final String title) {
        LogM.log("showRankList", "columnCode = " + columnCode + " -----title =" + title);
        if (!ClickUtil.isFastClick()) {
            if (!TextUtils.isEmpty(columnCode)) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), StoreListActivity.class);
                        intent.putExtra("EXTRA_STRING_TYPE", columnCode);
                        intent.putExtra("EXTRA_STRING_TITLE", title);
                        intent.putExtra("EXTRA_BOOLEAN_IS_COLUMNCODE", false);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void showSubject(final String subjectId, final String subjectTitle) {
        LogM.log("showSubject", "showSubject");
        if (!ClickUtil.isFastClick()) {
            if (!TextUtils.isEmpty(subjectId)) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), StoreHistorySubjectItemActivity.class);
                        intent.putExtra("EXTRA_SUBJECT_ID", subjectId);
                        intent.putExtra("EXTRA_SUBJECT_TITLE", subjectTitle);
                        startActivity(intent);
                    }
                });

            }
        }
    }

}
