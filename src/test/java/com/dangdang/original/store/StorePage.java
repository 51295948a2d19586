package com.dangdang.original.store;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.AppTestSupport;
import com.dangdang.original.common.base.OriginalBaseStoreHtmlFragment;
import com.dangdang.original.common.jshandle.JsHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for a store page's script (ychtml/store.js), which Robolectric does not run: reads the
 * page(type, action, listKey) call of the page the fragment loaded, asks the app for its native
 * info through the page's bridge as the script does, and fetches the list the script would.
 */
final class StorePage {
	private static final Pattern CALL = Pattern.compile("page\\('([^']*)', '([^']*)', '([^']*)'\\)");

	final WebView web;
	final JsHandle bridge;
	final String type;
	final String action;
	final String listKey;
	/** getNativeInfo's answer: host, channel, network state, public parameters, extra. */
	List<String> nativeInfo;
	/** The server's answer as the script gets it, and its data. */
	String answer;
	JSONObject data;

	private StorePage(WebView web) {
		this.web = web;
		this.bridge = (JsHandle) shadowOf(web).getJavascriptInterface("JSHandle");
		assertNotNull("the page's bridge", bridge);
		assertNotNull("a page loaded", shadowOf(web).getLastLoadDataWithBaseURL());
		Matcher m = CALL.matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertTrue("the page's script call", m.find());
		type = m.group(1);
		action = m.group(2);
		listKey = m.group(3);
	}

	/** The page a store fragment shows, once it has loaded it. */
	static StorePage of(final Fragment fragment) {
		final WebView[] web = new WebView[1];
		assertTrue(AppTestSupport.idleUntil(() -> {
			web[0] = ((OriginalBaseStoreHtmlFragment) fragment).webView;
			return web[0] != null && shadowOf(web[0]).getLastLoadDataWithBaseURL() != null;
		}));
		return new StorePage(web[0]);
	}

	/** Does what the script does on load: native info, then the list from the server. */
	StorePage load() throws IOException {
		bridge.getNativeInfo(type, "onNative");
		nativeInfo = callback("onNative");
		String url = nativeInfo.get(0) + "/media/api.go?action="
				+ action.replace("{channel}", nativeInfo.get(1).toLowerCase()) + nativeInfo.get(3);
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			answer = new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
		data = JSON.parseObject(answer).getJSONObject("data");
		return this;
	}

	List<JSONObject> items() {
		return data.getJSONArray(listKey).toJavaList(JSONObject.class);
	}

	/** What the script shows of each item. */
	List<String> titles() {
		List<String> out = new ArrayList<String>();
		for (JSONObject item : items()) {
			if (item.containsKey("mediaList")) {
				out.add(item.getJSONArray("mediaList").getJSONObject(0).getString("title"));
			} else {
				out.add(item.containsKey("title") ? item.getString("title") : item.getString("name"));
			}
		}
		return out;
	}

	/** The arguments of the app's last call into the page, which must be to function fn. */
	List<String> callback(String fn) {
		AppTestSupport.idleUntil(() -> {
			String url = shadowOf(web).getLastLoadedUrl();
			return url != null && url.startsWith("javascript:" + fn + "(");
		});
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue("call of " + fn + ": " + url, url != null && url.startsWith("javascript:" + fn + "("));
		// the arguments are JavaScript string literals in single quotes
		List<String> args = new ArrayList<String>();
		StringBuilder arg = null;
		for (int i = ("javascript:" + fn + "(").length(); i < url.length(); i++) {
			char c = url.charAt(i);
			if (arg == null) {
				if (c == '\'') {
					arg = new StringBuilder();
				}
			} else if (c == '\\') {
				arg.append(url.charAt(++i));
			} else if (c == '\'') {
				args.add(arg.toString());
				arg = null;
			} else {
				arg.append(c);
			}
		}
		return args;
	}
}
