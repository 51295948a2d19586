// Stand-in for the Weibo SDK's entry class (the app's copy of Weibo SDK v1 keeps the rest):
// Sina Weibo's sign-in and API servers can't be reached here, so authorization is cancelled (in
// the app's OAuth dialog) and every API request fails. Only the members the app calls.
package com.dangdang.ddsharesdk.sinaapi;

import android.app.Activity;
import android.content.Context;

public class Weibo {
	private static Weibo instance;
	private static String appKey;
	private static String appSecret;
	private String redirectUrl;
	private Token accessToken;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public static void setupConsumerConfig(String key, String secret) {
		appKey = key;
		appSecret = secret;
	}

	public void setRedirectUrl(String url) {
		redirectUrl = url;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setAccessToken(AccessToken token) {
		accessToken = token;
	}

	public Token getAccessToken() {
		return accessToken;
	}

	public void clearAccessToken() {
		accessToken = null;
	}

	/**
	 * Opens the app's OAuth dialog. Sina's sign-in page is not here: the page given answers at once
	 * with the redirect a declined authorization gets, so the dialog ends it as cancelled.
	 */
	public void authorize(Activity activity, WeiboDialogListener listener) {
		new WeiboDialog(this, activity, redirectUrl + "?error=access_denied", listener).show();
	}

	public void checkStatus() throws WeiboException {
		if (appKey == null || appSecret == null) {
			throw new WeiboException("consumer key and secret not set");
		}
	}

	public String request(Context context, String url, WeiboParameters params, String httpMethod) throws WeiboException {
		throw new WeiboException("Weibo is not reachable: " + url);
	}
}
