package com.dangdang.original.common.jshandle;

import android.webkit.JavascriptInterface;

import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.zframework.log.LogM;

/**
 * Forwards each call to the current listener and does nothing when it is null. Apart from
 * getServerFont, every method returns void, so any answer must reach the page through the
 * listener.
 */
public class JsHandle {
	protected OnHtmlClickListener mHtmlClickListener;

	/**
	 * Replaces the listener; null disables all forwarding.
	 */
	public void setJsHandle(
			OnHtmlClickListener jsHandleOnHtmlClickListener) {
		mHtmlClickListener = jsHandleOnHtmlClickListener;
	}

	public JsHandle(OnHtmlClickListener HtmlClickListener) {
		super();
		this.mHtmlClickListener = HtmlClickListener;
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
	 * 获取离线缓存数据
	 */
	@JavascriptInterface
	public void getCacheData(String key, String value) {
		// This returns nothing. The listener must deliver the cached value by its own means, and a
		// call with no listener yields no answer at all.
		if (mHtmlClickListener != null) {
			mHtmlClickListener.getCacheData(key, value);
		}
	}

	/**
	 * 存储离线缓存数据
	 */
	@JavascriptInterface
	public void saveCacheData(String key, String value) {
		// The key and value are passed unchanged. Storage rules such as overwrite or empty key are
		// left to the listener.
		if (mHtmlClickListener != null) {
			mHtmlClickListener.saveCacheData(key, value);
		}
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
	 * 用来在前端加载数据完成时回调
	 */
	@JavascriptInterface
	public void loadDataComplete() {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.loadDataComplete();
		}
	}

	/**
	 * 进入排行详情
	 * 
	 * @param rankId
	 */
	@JavascriptInterface
	public void showRankList(String rankId, String title) {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.showRankList(rankId, title);
		}
	}

	/**
	 * 进入活动详情
	 * 
	 * @param activityId
	 */
	@JavascriptInterface
	public void showActivity(String activityId, String title) {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.showActivity(activityId, title);
		}
	}

	/**
	 * 进入小说详情
	 * 
	 * @param bid
	 */
	@JavascriptInterface
	public void showBookDetail(String bid) {
		// Takes only the book id, unlike the two-argument showBookDetail in FindJsHandle. The two
		// listener interfaces are not interchangeable.
		if (mHtmlClickListener != null) {
			mHtmlClickListener.showBookDetail(bid);
		}
	}

	/**
	 * 进入查看专题
	 * 
	 * @param subjectId
	 */
	@JavascriptInterface
	public void showSubject(String subjectId, String title) {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.showSubject(subjectId, title);
		}
	}

	/**
	 * 阅读状态
	 * 
	 * @param stateStr
	 */
	@JavascriptInterface
	public void readStates(String bookId, String stateStr) {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.readStates(bookId, stateStr);
		}
	}

	/**
	 * 参数依次为，bookid, chapteriD, bookName, chapterName, author,
	 * bookIntro,bookState, recentUpdate, comment
	 * 
	 * @param bookId
	 * @param chapterID
	 * @param bookName
	 * @param chapterName
	 * @param author
	 * @param bookIntro
	 * @param bookState
	 * @param recentUpdate
	 * @param comment
	 */
	@JavascriptInterface
	public void readbook(String bookId, String chapterID, String bookName,
			String chapterName, String author, String bookIntro,
			String bookState, String recentUpdate, String comment) {
		// Nine Strings are forwarded by position in the order given in the doc comment. Changing
		// the order on either side silently mixes fields.
		if (mHtmlClickListener != null) {
			mHtmlClickListener.readbook(bookId, chapterID, bookName,
					chapterName, author, bookIntro, bookState, recentUpdate,
					comment);
		}
	}

	/**
	 * 进入每月付款专区
	 */
	@JavascriptInterface
	public void goMonthlyPayment() {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.goMonthlyPayment();
		}
	}

	/**
	 * 进入查看专栏
	 * 
	 * @param columnId
	 */
	@JavascriptInterface
	public void showColumnList(String columnId, String title) {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.showColumnList(columnId, title);
		}
	}

	/**
	 * 进入充值界面
	 */
	@JavascriptInterface
	public void goRecharge() {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.goRecharge();
		}
	}

	/**
	 * 点击进入作者详情
	 * 
	 * @param godID
	 */
	@JavascriptInterface
	public void goAuthor(String godID) {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.goAuthor(godID);
		}
	}

	/**
	 * 查看抽奖
	 */
	@JavascriptInterface
	public void showLucky() {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.showLucky();
		}
	}

	/**
	 * 类型（分类）列表
	 * 
	 * @param classID
	 *            类型Id
	 * @param title
	 */
	@JavascriptInterface
	public void showClassificationList(String classID, String title) {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.showClassificationList(classID, title);
		}
	}

	/**
	 * 切换类型
	 * 
	 * @param classID
	 */
	@JavascriptInterface
	public void changeClassification(String classID) {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.changeClassification(classID);
		}
	}

	/**
	 * 进入自定义页面
	 */
	@JavascriptInterface
	public void goCustom(String customId) {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.goCustom(customId);
		}
	}

	/**
	 * 进入当当独家地带
	 */
	@JavascriptInterface
	public void showDsddwList() {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.showDsddwList();
		}
	}

	/**
	 * 图片点击跳转
	 */
	@JavascriptInterface
	public void loadImage(String url, String content) {
		// Arguments go by position: url lands in the listener's first parameter, which it names
		// type, and content lands in its second, named url.
		if (mHtmlClickListener != null) {
			mHtmlClickListener.loadImage(url, content);
		}
	}
	
	/**
	 * 进入话题历史
	 */
	@JavascriptInterface
	public void goTopicHistory() {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.goTopicHistory();
		}
	}
	/**
	 * 进入好上榜
	 */
	@JavascriptInterface
	public void haoShangBang() {
		if (mHtmlClickListener != null) {
			mHtmlClickListener.haoShangBang();
		}
	}

	/**
	 * Every implementer must provide all of these methods, so adding one here means updating each
	 * implementation.
	 */
	public interface OnHtmlClickListener {
		/**
		 * 获取本地信息
		 */
		void getNativeInfo(String type,String value);
		/**
		 * 获取离线缓存
		 */
		void getCacheData(String key, String content);

		/**
		 * 存储离线缓存
		 */
		void saveCacheData(String key, String value);

		/**
		 * 查看抽奖
		 */
		void showLucky();

		/**
		 * 进入查看专栏
		 * 
		 * @param columnId
		 */
		void showColumnList(String columnId, String title);

		/**
		 * 进入充值界面
		 */
		void goRecharge();

		/**
		 * 用来在前端加载数据完成时回调
		 */
		void loadDataComplete();

		/**
		 * 进入排行详情
		 * 
		 * @param rankId
		 */
		void showRankList(String rankId, String title);

		/**
		 * 进入活动详情
		 * 
		 * @param activityId
		 */
		void showActivity(String activityId, String title);

		/**
		 * 进入小说详情
		 * 
		 * @param bid
		 */
		void showBookDetail(String bid);

		/**
		 * 进入查看专题
		 * 
		 * @param subjectId
		 */
		void showSubject(String subjectId, String title);

		/**
		 * 进入当当独家地带
		 */
		void showDsddwList();

		/**
		 * 进入话题历史
		 */
		void goTopicHistory();
		
		/**
		 * 进入好上榜
		 */
		void haoShangBang();
		/**
		 * 点击进入作者详情
		 * 
		 * @param godID
		 */
		void goAuthor(String godID);

		/**
		 * 类型（分类）列表
		 * 
		 * @param classID
		 *            类型Id
		 * @param title
		 */
		void showClassificationList(String classID, String title);

		/**
		 * 切换类型
		 * 
		 * @param classID
		 */
		void changeClassification(String classID);

		/**
		 * 进入自定义页面
		 */
		void goCustom(String customId);

		/**
		 * 阅读状态
		 * 
		 * @param stateStr
		 */
		void readStates(String bookId, String stateStr);

		/**
		 * 参数依次为，bookid, chapteriD, bookName, chapterName, author,
		 * bookIntro,bookState, recentUpdate, comment
		 * 
		 * @param bookId
		 * @param chapterID
		 * @param bookName
		 * @param chapterName
		 * @param author
		 * @param bookIntro
		 * @param bookState
		 * @param recentUpdate
		 * @param comment
		 */
		void readbook(String bookId, String chapterID, String bookName,
				String chapterName, String author, String bookIntro,
				String bookState, String recentUpdate, String comment);

		/**
		 * 进入每月付款专区
		 */
		void goMonthlyPayment();

		/**
		 * 图片点击跳转网页
		 * 
		 * @param type
		 * @param url
		 *            图片对应的URL地址
		 */
		void loadImage(String type, String url);
	}
}
