/*
 * Runs Weibo requests on a new thread each and reports the response or a WeiboException to a
 * listener.
 */
package com.dangdang.ddsharesdk.sinaapi;

import android.content.Context;

public class AsyncWeiboRunner {

	Weibo weibo;

	public AsyncWeiboRunner(Weibo weibo) {
		this.weibo = weibo;
	}

	public final void request(final Context context, final String url,
			final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		// Returns at once; the listener is called on the new thread, not the caller's.
		new RequestThread(this, context, url, params, httpMethod, listener).start();
	}

	public static interface RequestListener {

		public abstract void onComplete(String response);

		public abstract void onError(WeiboException exception);

	}

	static class RequestThread extends Thread {
		final AsyncWeiboRunner runner;
		final Context context;
		final String url;
		final WeiboParameters params;
		final String httpMethod;
		final AsyncWeiboRunner.RequestListener listener;

		RequestThread(AsyncWeiboRunner runner,
				Context context, String url,
				WeiboParameters params, String httpMethod,
				AsyncWeiboRunner.RequestListener listener) {
			this.runner = runner;
			this.context = context;
			this.url = url;
			this.params = params;
			this.httpMethod = httpMethod;
			this.listener = listener;
		}

		@Override
		public void run() {
			try {
				// If the status check throws, the request is skipped and onError gets that
				// exception.
				runner.weibo.checkStatus();

				String response = runner.weibo.request(
						this.context,
						this.url,
						this.params,
						this.httpMethod);

				this.listener.onComplete(response);

			} catch (WeiboException e) {
				// Only WeiboException is caught, so other exceptions end the thread with no
				// callback.
				this.listener.onError(e);
			}
		}
	}
}
