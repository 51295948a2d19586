package com.dangdang.ddsharesdk.sinaapi;

/**
 * Makes the Authorization header of a Weibo API request.
 */
public abstract class HttpHeaderFactory {

	/** The header value for the request, or null for none. */
	public abstract String getAuthHeader(String method, String url,
			WeiboParameters params, Token token);

	/** Further header text sent with the request. */
	public abstract String getExtraHeader();
}
