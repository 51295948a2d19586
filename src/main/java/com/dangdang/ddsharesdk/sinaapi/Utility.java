package com.dangdang.ddsharesdk.sinaapi;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Helpers shared by the Weibo classes.
 */
public class Utility {

	private static HttpHeaderFactory authorization;

	/** Sets how Weibo API requests are authorized. */
	public static void setAuthorization(HttpHeaderFactory factory) {
		authorization = factory;
	}

	/**
	 * The parameters of a URL's query and fragment, decoded; e.g. "http://a/cb?code=1#state=x"
	 * gives code=1 and state=x. A URL that cannot be parsed gives an empty Bundle.
	 */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		try {
			URL u = new URL(url);
			decodeParams(u.getQuery(), values);
			decodeParams(u.getRef(), values);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return values;
	}

	private static void decodeParams(String params, Bundle values) {
		if (params == null) {
			return;
		}
		for (String pair : params.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					values.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
