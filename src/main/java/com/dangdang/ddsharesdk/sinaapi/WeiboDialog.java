/*
 * Runs a Weibo authorization page in a full-width dialog and turns its final redirect into a
 * listener callback. WeiboWebViewClient hands each URL to handleUrl. For a URL starting with the
 * Weibo object's redirect URL, handleUrl calls onComplete, onCancel or onException, stops loading
 * and closes the dialog. dismiss broadcasts a cancel intent unless loginSucceeded was set first,
 * so handleUrl sets that flag before it dismisses.
 */
package com.dangdang.ddsharesdk.sinaapi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dangdang.ddsharesdk.R;

public class WeiboDialog extends Dialog {

	WebView webView;
	ProgressBar progressBar;
	private String url;
	WeiboDialogListener listener;
	boolean loginSucceeded;
	final Weibo weibo;

	public WeiboDialog(Weibo weibo, Context context, String url,
			WeiboDialogListener listener) {
		super(context, R.style.ContentOverlay);
		this.weibo = weibo;
		this.url = url;
		this.listener = listener;
		loginSucceeded = false;
	}

	/**
	 * Returns true when the URL was the redirect and has been consumed, and false to let the
	 * WebView load it. A redirect that arrives after the dialog is gone gets no callback. Example:
	 * an error of invalid_request with no error_code yields a WeiboException with code -1.
	 */
	boolean handleUrl(WebView view, String url) {
		if (url.startsWith(weibo.getRedirectUrl())) {
			if (!isShowing())
				return true;
			Bundle bundle = Utility.parseUrl(url);
			String error = bundle.getString("error");
			String error_code = bundle.getString("error_code");
			if (error != null || error_code != null) {
				if (error != null && error.equals("access_denied")) {
					// 用户点击取消
					listener.onCancel();
				} else {
					listener.onException(new WeiboException(error,
							error_code == null ? -1 : Integer.parseInt(error_code)));
				}
			} else {
				loginSucceeded = true;
				listener.onComplete(bundle);
			}
			view.stopLoading();
			dismiss();

			return true;

		}
		return false;
	}

	@Override
	public void dismiss() {
		// Every close without a successful redirect, including load errors and the back key, sends
		// the default_cancel_weibo broadcast.
		if (!loginSucceeded) {
			Intent intent = new Intent(
					"default_cancel_weibo");
			getContext().sendBroadcast(intent);
		}
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
		View view = View.inflate(getContext(), R.layout.dialog_share, null);
		setContentView(view, params);

		webView = (WebView) findViewById(R.id.dialog_share_content_wv);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WeiboWebViewClient(this));

		webView.loadUrl(url);
		// The page stays hidden behind the progress bar until onPageFinished in WeiboWebViewClient
		// shows it.
		webView.setVisibility(View.INVISIBLE);

		progressBar = (ProgressBar) findViewById(R.id.dialog_share_loading_pb);

	}

	@Override
	public void show() {
		Window window = getWindow();
		window.setWindowAnimations(R.style.style_popup_alpha_anim);
		window.setGravity(Gravity.TOP);
		window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		WindowManager.LayoutParams lay = window.getAttributes();
		lay.width = WindowManager.LayoutParams.MATCH_PARENT;
		lay.height = WindowManager.LayoutParams.MATCH_PARENT;
		// With top gravity this lifts the window 50 pixels; all these window settings are applied
		// before super.show().
		lay.y = -50;
		super.show();
	}

}
