package com.dangdang.zframework.utils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class URLUtil {

	/**
	 * The query's name/value pairs, values decoded as UTF-8 (kept as they are when that fails).
	 * A name given twice keeps its last value.
	 */
	public static Map<String, String> parseParams(String url) {
		Map<String, String> params = new HashMap<String, String>();
		if (url == null) {
			return params;
		}
		int start = url.indexOf('?');
		String query = start < 0 ? url : url.substring(start + 1);
		int hash = query.indexOf('#');
		if (hash >= 0) {
			query = query.substring(0, hash);
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String value = pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "utf-8");
			} catch (Exception e) {
				// not well-formed: kept as it is
			}
			params.put(pair.substring(0, eq), value);
		}
		return params;
	}
}
