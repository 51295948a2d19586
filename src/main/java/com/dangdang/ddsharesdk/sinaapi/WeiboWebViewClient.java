/*
 * Connects the dialog's WebView to WeiboDialog. URLs go to handleUrl, and load progress switches
 * between the progress bar and the page. Load errors are reported to the dialog's listener before
 * the dialog closes.
 */
package com.dangdang.ddsharesdk.sinaapi;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WeiboWebViewClient extends WebViewClient {

	final WeiboDialog dialog;

	WeiboWebViewClient(WeiboDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return this.dialog.handleUrl(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The redirect is checked here too because a load can begin without passing through
		// shouldOverrideUrlLoading, as with the dialog's first loadUrl. A page that is not the
		// redirect shows the progress bar while loading.
		if (!this.dialog.handleUrl(view, url)) {
			super.onPageStarted(view, url, favicon);
			this.dialog.webView.setVisibility(View.INVISIBLE);
			this.dialog.progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		this.dialog.webView.setVisibility(View.VISIBLE);
		this.dialog.progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		this.dialog.listener.onError(new DialogError(description, errorCode,
				failingUrl));
		// Unless a login already succeeded, this dismiss also sends the cancel broadcast.
		this.dialog.dismiss();
	}

	// 证书错误时不继续加载
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		handler.cancel();
	}

}
