/*
 * WebView bridge for the lucky-draw page. Each @JavascriptInterface method except getServerFont
 * checks the OnHtmlClickListener for null and, if it is set, passes the page's arguments through
 * unchanged. The listener can be swapped with setJsHandle at any time, and a null listener turns
 * every forwarding call into a no-op. Every method here returns void except getServerFont.
 */
package com.dangdang.original.common.jshandle;

import android.webkit.JavascriptInterface;

import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.zframework.log.LogM;

public class LuckyJsHandle {
	protected OnHtmlClickListener mHtmlClickListener;

	public void setJsHandle(OnHtmlClickListener jsHandleOnHtmlClickListener) {
		mHtmlClickListener = jsHandleOnHtmlClickListener;
	}


	public LuckyJsHandle(OnHtmlClickListener HtmlClickListener) {
		super();
		this.mHtmlClickListener = HtmlClickListener;
	}
	
	/**
	 * 获取serverFont
	 */
	@JavascriptInterface
	public String getServerFont() {
		LogM.log("getServerFont");
		return "file://"
				+ DDFileManager.getDefaultFontPath();
	}
	
	/**
	 * 获取本地信息
	 */
	@JavascriptInterface
	public void getNativeInfo(String type, String value){
		if (mHtmlClickListener != null) {
			mHtmlClickListener.getNativeInfo(type,value);
		}
	}
	
	/**
	 * 是否可以阅读，如果可以执行阅读
	 * @param bookId
	 */
	@JavascriptInterface
	public void readbook(String bookId){
		// Unlike the nine-argument readbook in the other bridges, this one carries only the book
		// id; checking whether the book can be read is the listener's job.
		if (mHtmlClickListener != null) {
			mHtmlClickListener.readbook(bookId);
		}
	}
	
	/**
	 * 进入登录
	 */
	@JavascriptInterface
	public void login(){
		if (mHtmlClickListener != null) {
			mHtmlClickListener.login();
		}
	}
	
	/**
	 * 用来在前端加载数据完成时回调
	 */
	@JavascriptInterface
	public void loadDataComplete() {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.loadDataComplete();
		}
	}
	
	/**
	 * 分享红包
	 */
	@JavascriptInterface
	public void shareRedPacket(String redpacketId){
		if (mHtmlClickListener != null) {
			mHtmlClickListener.shareRedPacket(redpacketId);
		}
	}
	
	/**
	 * 购买福袋
	 * @param luckyBagId
	 */
	@JavascriptInterface
	public void buyLuckyBag (String luckyBagId, String price, String redPocketTotal , String discount) {
		// Price, total and discount stay strings and are not parsed here, so the number format is
		// whatever the page sends.
		if (mHtmlClickListener != null) {
			mHtmlClickListener.buyLuckyBag(luckyBagId, price, redPocketTotal,discount);
		}
	}
	
	/**
	 * 查看所有抽奖信息
	 */
	@JavascriptInterface
	public void viewAllLucky(){
		if (mHtmlClickListener != null) {
			mHtmlClickListener.viewAllLucky();
		}
	}

	/**
	 * Callbacks the host implements; each mirrors one bridge method of the same name, and
	 * getServerFont has no counterpart.
	 */
	public interface OnHtmlClickListener {
		/**
		 * 获取本地信息
		 */
		void getNativeInfo(String type,String value);
		/**
		 * 用来在前端加载数据完成时回调
		 */
		void loadDataComplete();
		/**
		 * 分享红包
		 */
		void shareRedPacket(String redpacketId);
		/**
		 * 购买福袋
		 * @param luckyBagId
		 */
		void buyLuckyBag (String luckyBagId, String price, String redPocketTotal , String discount);
		/**
		 * 查看所有抽奖信息
		 */
		void viewAllLucky();
		/**
		 * 进入登录
		 */
		void login();
		/**
		 * 是否可以阅读，如果可以执行阅读
		 * @param bookId
		 */
		void readbook(String bookId);
	}
}
