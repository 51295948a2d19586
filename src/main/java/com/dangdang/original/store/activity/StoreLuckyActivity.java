/*
 * Hosts the lucky-draw web page and answers its JavaScript calls through LuckyJsHandle, registered
 * as "JSHandle". Each callback from the page runs on the UI thread via runOnUiThread before it
 * touches views or starts activities. Actions that need an account go through checkLogin, which
 * opens LoginActivity for a result; onActivityResult reloads the page once the user is logged in.
 * readbook fetches the book by sale id, and the handler opens the reader on the first media
 * returned.
 */
package com.dangdang.original.store.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dangdang.original.OriginalConfig;
import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.domain.OriginalShareData;
import com.dangdang.original.common.jshandle.LuckyJsHandle;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.util.ShareUtil;
import com.dangdang.original.common.util.StoreUtil;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.GetMediasBySaleIdRequest;
import com.dangdang.original.personal.activity.BuyLuckyBagActivity;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.personal.activity.PersonalLuckyActivity;
import com.dangdang.original.store.domain.StoreSaleDetail;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.utils.ClickUtil;
import com.dangdang.zframework.utils.DangDangParams;
import com.dangdang.zframework.utils.NetUtil;
import com.dangdang.zframework.utils.UiUtil;

/**
 * 抽奖（红包）页：网页，通过 LuckyJsHandle 调用本地的登录、分享红包、买福袋、查看抽奖记录和读书。
 */
public class StoreLuckyActivity extends OriginalBaseActivity implements View.OnClickListener, LuckyJsHandle.OnHtmlClickListener {

    private static final int REQUEST_LOGIN = 1;

    private ViewGroup rootView;
    private WebView webView;
    /**
     * Built with this activity as its listener; releaseResources passes null to setJsHandle.
     */
    private final LuckyJsHandle jsHandle = new LuckyJsHandle(this);

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.store_lucky_activity);
        rootView = (ViewGroup) findViewById(R.id.content_layout);
        ((TextView) findViewById(R.id.tv_header_title)).setText(R.string.store_lucky_title);
        findViewById(R.id.btn_header_back).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webview);
        // JavaScript must be on for the page to call JSHandle; setting a WebViewClient keeps
        // navigation inside this WebView instead of handing links to another app.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(jsHandle, "JSHandle");
        webView.setWebViewClient(new WebViewClient());
        loadPage();
    }

    /**
     * 页面地址后带上公共参数（含登录 token）
     */
    private void loadPage() {
        showLoading(rootView, 0);
        // Reloading after login calls this again, so the page is opened with the current public
        // params.
        webView.loadUrl(OriginalConfig.getRedBagUrl() + DangDangParams.getPublicParams());
    }

    private boolean checkLogin() {
        if (AccountManager.getInstance().isLoggedIn()) {
            return true;
        }
        // Returns false after opening login, so the caller skips its action; after login the page
        // is reloaded rather than the action being retried.
        startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
        return false;
    }

    @Override
    public void getNativeInfo(String type, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Answers only when the current page's host matches the red-bag url's host.
                // String.valueOf turns a null url into "null", whose parsed host is null, so
                // nothing is sent.
                String pageHost = Uri.parse(String.valueOf(webView.getUrl())).getHost();
                if (pageHost == null || !pageHost.equals(Uri.parse(OriginalConfig.getRedBagUrl()).getHost())) {
                    return;
                }
                String net = NetUtil.isNetworkAvailable(StoreLuckyActivity.this) ? "1" : "0";
                // Calls the page's named callback with four quoted strings: media host, channel
                // type, "1" or "0" for network availability, and the public params.
                webView.loadUrl("javascript:" + callback + "('" + OriginalConfig.getMediaHost() + "','"
                        + OriginalConfigManager.getInstance().getChannelType() + "','" + net + "','"
                        + DangDangParams.getPublicParams() + "')");
            }
        });
    }

    @Override
    public void loadDataComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading(rootView);
            }
        });
    }

    @Override
    public void shareRedPacket(final String redpacketId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getTargetUrl is overridden so the shared link is the red-bag url with this id
                // appended, e.g. id 42 adds "&redpacketId=42".
                OriginalShareData data = new OriginalShareData() {
                    @Override
                    public String getTargetUrl() {
                        return OriginalConfig.getRedBagUrl() + "&redpacketId=" + redpacketId;
                    }
                };
                data.setBookName(getString(R.string.store_lucky_share_title));
                data.setDesc(getString(R.string.store_lucky_share_content));
                ShareUtil.showShareDialog(StoreLuckyActivity.this, data, null);
            }
        });
    }

    @Override
    public void buyLuckyBag(String luckyBagId, String price, String redPocketTotal, String discount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fast-click check runs first; a user who is not logged in is sent to login
                // instead of the purchase page.
                if (!ClickUtil.isFastClick() && checkLogin()) {
                    startActivity(new Intent(StoreLuckyActivity.this, BuyLuckyBagActivity.class));
                }
            }
        });
    }

    @Override
    public void viewAllLucky() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!ClickUtil.isFastClick() && checkLogin()) {
                    startActivity(new Intent(StoreLuckyActivity.this, PersonalLuckyActivity.class));
                }
            }
        });
    }

    @Override
    public void login() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkLogin();
            }
        });
    }

    /**
     * bookId 为商品 id：取到书后直接打开阅读，阅读页自己处理购买
     */
    @Override
    public void readbook(final String bookId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Empty ids and fast repeated calls send nothing; otherwise loading stays shown
                // until the handler replies.
                if (!TextUtils.isEmpty(bookId) && !ClickUtil.isFastClick()) {
                    showLoading(rootView, 0);
                    sendRequest(new GetMediasBySaleIdRequest(bookId, handler));
                }
            }
        });
    }

    /**
     * Message 101 carries a StoreSaleDetail, and the reader opens its first media with null
     * chapter and column; an empty media list only hides loading. Message 102 carries a
     * ResultExpCode, which may be null, and then the generic string is shown.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading(rootView);
            switch (msg.what) {
                case 101:
                    StoreSaleDetail detail = (StoreSaleDetail) msg.obj;
                    if (detail.getMediaList() != null && detail.getMediaList().size() > 0) {
                        StoreUtil.openReadActivity(StoreLuckyActivity.this, detail.getMediaList().get(0), null, null);
                    }
                    break;
                case 102:
                    ResultExpCode error = (ResultExpCode) msg.obj;
                    UiUtil.showToast(error == null || TextUtils.isEmpty(error.errorMessage)
                            ? getString(R.string.http_card_3) : error.errorMessage);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for the login request and only if a user is logged in now; resultCode is
        // not checked, and a cancelled login leaves the page as it was.
        if (requestCode == REQUEST_LOGIN && AccountManager.getInstance().isLoggedIn()) {
            loadPage();
        }
    }

    @Override
    protected final void releaseResources() {
        handler.removeCallbacksAndMessages(null);
        jsHandle.setJsHandle(null);
        // webView is set to null after destroy, so a second release skips destroying it again.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected final void trackStart() {
        UmengStatistics.onResume(this);
    }

    @Override
    protected final void trackEnd() {
        UmengStatistics.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                finish();
                break;
        }
    }
}
