/*
 * Shows a web page in a WebView, with the URL and page title taken from the launching intent's
 * extras when they are present. Links open inside the same view. The on-screen back button and the
 * hardware Back key both step back through the WebView history first, and return to
 * OriginalMainActivity once there is no history left.
 */
package com.dangdang.original;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dangdang.original.common.base.OriginalBaseActivity;

/**
 * webView　界面
 */
public class WebActivity extends OriginalBaseActivity {

    WebView webView;

    /**
     * Used only when the intent carries no extras.
     */
    private String url = "http://www.bookstore.example";
    private String title = "";

    final void returnToMain() {
        // Starts the main screen and finishes this one, so Back does not return to the web page.
        startActivity(new Intent(this, OriginalMainActivity.class));
        finish();
    }


    @Override
    protected final void releaseResources() {
        // The null check covers calls made before init has assigned the WebView.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    protected final void init(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If extras exist but lack "url" or "title", Bundle.getString returns null for that
            // key.
            url = bundle.getString("url");
            title = bundle.getString("title");
        }
        setContentView(R.layout.activity_web);
        findViewById(R.id.my_order).setVisibility(View.INVISIBLE);
        TextView textView = (TextView) findViewById(R.id.wabview_text);
        textView.setText(title);
        findViewById(R.id.back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Steps back through pages loaded in the view before leaving the screen.
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            returnToMain();
                        }
                    }
                });
        webView = (WebView) findViewById(R.id.webview);

        webView.requestFocus();
        webView.setFocusableInTouchMode(true);
        webView.setDrawingCacheEnabled(true);
        WebSettings webset = webView.getSettings();
        webset.setJavaScriptEnabled(true); //支持js脚本
        webset.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // Loading the URL in the same view and returning true keeps link navigation inside
                // this WebView.
                view.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Reached only for the Back key. Returning true below consumes the key in both branches.
        if (webView != null && webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
        } else {
            returnToMain();
        }
        return true;
    }
}
