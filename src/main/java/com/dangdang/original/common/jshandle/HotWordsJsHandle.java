/*
 * WebView bridge for the hot-words page. getNativeInfo and doSearch forward their arguments to the
 * OnHtmlClickListener when one is set and are skipped otherwise, while getServerFont builds a file
 * URL on its own.
 */
package com.dangdang.original.common.jshandle;

import android.webkit.JavascriptInterface;

import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.zframework.log.LogM;

public class HotWordsJsHandle {
	protected OnHtmlClickListener mHtmlClickListener;

	public void setJsHandle(OnHtmlClickListener jsHandleOnHtmlClickListener) {
		mHtmlClickListener = jsHandleOnHtmlClickListener;
	}

	public HotWordsJsHandle(OnHtmlClickListener HtmlClickListener) {
		super();
		this.mHtmlClickListener = HtmlClickListener;
	}

	/**
	 * 获取serverFont
	 */
	@JavascriptInterface
	public String getServerFont() {
		LogM.log("getServerFont");
		// Gives the same result as the other bridges, the default font path with a file scheme
		// prefix, and does not depend on the listener.
		return "file://"
				+ DDFileManager.getDefaultFontPath();
	}

	/**
	 * 获取本地信息
	 */
	@JavascriptInterface
	public void getNativeInfo(String type, String value) {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.getNativeInfo(type, value);
		}
	}

	/**
	 * 调用关键字搜索跳转
	 */
	@JavascriptInterface
	public void doSearch(String key) {
		// With a null listener the search key is dropped silently.
		if (mHtmlClickListener != null) {
			mHtmlClickListener.doSearch(key);
		}
	}

	/**
	 * 热词页面的javaScrip方法抽取
	 */
	public interface OnHtmlClickListener {
		/**
		 * 获取本地信息
		 */
		void getNativeInfo(String type,String value);
		/**
		 * 调用关键字搜索跳转
		 */
		void doSearch(String key);
	}
}
