/*
 * Shows a local HTML page from the app's assets in a WebView, with the horizontal scrollbar off
 * and long presses consumed, so the WebView's default long-press handling does not run.
 */
package com.dangdang.original.personal.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.dangdang.original.R;
import com.dangdang.zframework.log.LogM;

public class PersonalPolicyActivity extends PersonalBaseActivity {
	private WebView webView;

	@Override
	protected final void init(Bundle savedInstanceState) {
		setContentView(R.layout.original_personal_policy);
		super.init(savedInstanceState);
		webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/newabout.html");
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);
		webView.setBackgroundResource(R.color.original_web_background);
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return true;
			}
		});
	}

	@Override
	public final void onUiMessage(Message msg) {
	}

	@Override
	protected final void releaseResources() {
		// Detaches child views before destroying the WebView and then clears the field, so a
		// second call does nothing; any exception is logged rather than thrown.
		try {
			if (webView != null) {
				webView.removeAllViews();
				webView.destroy();
				webView = null;
			}
		} catch (Exception e) {
			LogM.e(e.toString());
		}
	}

	@Override
	public final int getPageType() {
		return 18;
	}

	@Override
	public final void onDataMessage(Message msg) {
	}
}
