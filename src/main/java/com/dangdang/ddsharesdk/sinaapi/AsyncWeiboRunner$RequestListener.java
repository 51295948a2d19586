package com.dangdang.ddsharesdk.sinaapi;

/**
 * Callbacks for AsyncWeiboRunner. Both run on the request thread, not the caller's.
 */
public abstract interface AsyncWeiboRunner$RequestListener {

	public abstract void onComplete(String response);

	public abstract void onError(WeiboException exception);

}
