package com.dangdang.ddsharesdk.sinaapi;

import android.content.Context;

public class AsyncWeiboRunner {

	Weibo weibo;

	public AsyncWeiboRunner(Weibo weibo) {
		this.weibo = weibo;
	}

	/**
	 * Returns at once. The request runs on a new thread, and the listener is called from that
	 * thread.
	 */
	public final void request(final Context context, final String url,
			final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		new AsyncWeiboRunner$1(this, context, url, params, httpMethod, listener).start();
	}

	/**
	 * Callbacks for AsyncWeiboRunner. Both run on the request thread, not the caller's.
	 */
	public static interface RequestListener {

		public abstract void onComplete(String response);

		public abstract void onError(WeiboException exception);

	}
}
