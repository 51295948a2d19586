/*
 * Bridge object for a WebView page. Each @JavascriptInterface method takes the page's call and
 * passes its arguments to the OnHtmlClickListener unchanged and in the same order, and does
 * nothing when no listener is set. The listener comes from the constructor and may be replaced
 * later through setJsHandle. getDiscoveryID is the only call that hands a listener value back to
 * the page, while getServerFont answers without any listener.
 */
package com.dangdang.original.common.jshandle;

import android.webkit.JavascriptInterface;

import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.zframework.log.LogM;

public class FindJsHandle {
	/**
	 * Shared by every bridge method and may be null, which each forwarding method checks before
	 * use.
	 */
	protected OnHtmlClickListener mHtmlClickListener;

	/**
	 * Replaces the listener given to the constructor, so later page calls go to the new one;
	 * passing null turns every forwarding call into a no-op.
	 */
	public void setJsHandle(
			OnHtmlClickListener jsHandleOnHtmlClickListener) {
		mHtmlClickListener = jsHandleOnHtmlClickListener;
	}

	public FindJsHandle(OnHtmlClickListener HtmlClickListener) {
		super();
		this.mHtmlClickListener = HtmlClickListener;
	}

	/**
	 * 用来在前端加载数据完成时回调
	 */
	@JavascriptInterface
	public void loadDataComplete() {
		// Android invokes these methods on the WebView's own bridge thread rather than the main
		// thread, so listener code that touches views has to post to the UI thread.
		if (mHtmlClickListener != null) {
			mHtmlClickListener.loadDataComplete();
		}
	}

	/**
	 * 设置一键发送店铺专区发现数据 discoveryID
	 * 
	 * @param discoveryID
	 *            店内专区id
	 * @param title
	 *            标题
	 * @param type
	 *            发现类型
	 * @param img
	 *            图片地址
	 * @param link
	 *            链接
	 */
	@JavascriptInterface
	public void setDiscoveryArguments(String discoveryID, String title,
			int type, String content, String img, String link) {
		// content is not in the Javadoc above; it travels fourth, between type and img, and the
		// listener signature must keep that exact order.
		if (mHtmlClickListener != null) {
			mHtmlClickListener.setDiscoveryArguments(discoveryID, title, type,
					content, img, link);
		}
	}

	/**
	 * 进入评价
	 * 
	 * @param bookId
	 */
	@JavascriptInterface
	public void goComment(String bookId) {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.goComment(bookId);
		}
	}

	/**
	 * 跳转到dang国模块
	 */
	@JavascriptInterface
	public void goFoundStore() {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.goFoundStore();
		}
	}

	/**
	 * 阅读状态 例如：前端加载显示阅读状态后回调本地更改阅读状态
	 */
	@JavascriptInterface
	public void readStates(String bookId, String state) {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.readStates(bookId, state);
		}
	}

	/**
	 * Forwards the nine strings by position, so the page and the listener must agree on their
	 * order, since swapping two String parameters still compiles.
	 */
	@JavascriptInterface
	public void readbook(String bookId, String chapterID, String bookName,
			String chapterName, String author, String bookIntro,
			String bookState, String recentUpdate, String comment) {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.readbook(bookId, chapterID, bookName,
					chapterName, author, bookIntro, bookState, recentUpdate,
					comment);
		}
	}

	@JavascriptInterface
	public void delDiscovery(String bid, String discoveryType) {
		if (mHtmlClickListener != null) {
			// bid arrives at the listener as its discoveryID parameter.
			mHtmlClickListener.delDiscovery(bid, discoveryType);
		}
	}

	/**
	 * 获取当前页码，标题
	 */
	@JavascriptInterface
	public void getArguments(String type) {
		if (mHtmlClickListener != null) {
			// Returns nothing to the page, so any title or page value must reach JavaScript by
			// some other route the listener chooses.
			mHtmlClickListener.getArguments(type);
		}
	}

	/**
	 * 获取当前discoveryID
	 */
	@JavascriptInterface
	public String getDiscoveryID() {
		// Without a listener the page receives an empty string, never null.
		return (mHtmlClickListener != null) ? mHtmlClickListener
				.getDiscoveryID() : "";
	}

	/**
	 * 点击小说跳转到详情
	 * 
	 * @param bid
	 */
	@JavascriptInterface
	public void showBookDetail(String bid, String dataVid) {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.showBookDetail(bid, dataVid);
		}
	}

	/**
	 * 查看作者详情
	 * 
	 * @param guid
	 */
	@JavascriptInterface
	public void goGodDetail(String guid) {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.goGodDetail(guid);
		}
	}

	/**
	 * 发送店铺列表状态
	 * 
	 * @param lastPage
	 * @param isLastPage
	 * @param title
	 */
	@JavascriptInterface
	public void sendStoreState(int lastPage, int isLastPage, String title) {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.sendStoreState(lastPage, isLastPage, title);
		}
	}

	/**
	 * 获取serverFont
	 */
	@JavascriptInterface
	public String getServerFont() {
		LogM.log("getServerFont");
		// Needs no listener: the default font path is prefixed with the file scheme so the page
		// can load it as a URL.
		return "file://"
				+ DDFileManager.getDefaultFontPath();
	}

	/**
	 * 发现头版webView的点击事件监听
	 */
	public interface OnHtmlClickListener {

		/**
		 * 获取当前discoveryID
		 */
		public String getDiscoveryID();

		/**
		 * 回调当前页面的标题和是否为第一页
		 * 
		 * @param type
		 *            0：title 1：当前页
		 */
		void getArguments(String type);

		/**
		 * 用来在前端加载数据完成时回调
		 */
		void loadDataComplete();

		/**
		 * 设置一键发送店铺专区发现数据 discoveryID
		 * 
		 * @param discoveryID
		 *            店内专区id
		 * @param title
		 *            标题
		 * @param type
		 *            发现类型
		 * @param img
		 *            图片地址
		 * @param link
		 *            链接
		 */
		void setDiscoveryArguments(String discoveryID, String title, int type,
				String content, String img, String link);

		/**
		 * 进入评价
		 * 
		 * @param bookId
		 */
		public void goComment(String bookId);

		/**
		 * 跳转到dang国模块
		 */
		void goFoundStore();

		/**
		 * 阅读状态 例如：前端加载显示阅读状态后回调本地更改阅读状态
		 */
		void readStates(String bookId, String stateStr);

		/**
		 * 直接读书 必须执行登录校验
		 */
		void readbook(String bookId, String chapterID, String bookName,
				String chapterName, String author, String bookIntro,
				String bookState, String recentUpdate, String comment);

		/**
		 * 删除某条发现
		 * 
		 * @param discoveryID
		 *            ：ID
		 */
		void delDiscovery(String discoveryID, String discoveryType);

		/**
		 * 点击小说跳转到详情
		 * 
		 * @param bid
		 */
		void showBookDetail(String bid, String datavid);

		/**
		 * 查看作者详情
		 * 
		 * @param guid
		 */
		void goGodDetail(String guid);

		/**
		 * 发送店铺列表状态
		 * 
		 * @param lastPage
		 * @param isLastPage
		 * @param title
		 *            店铺名称
		 */
		void sendStoreState(int lastPage, int isLastPage, String title);
	}
}
