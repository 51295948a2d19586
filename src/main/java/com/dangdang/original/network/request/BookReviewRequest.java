/*
 * One request class serves several review actions, chosen by the action string: listing the
 * reviews of a sale, listing the replies to a review, adding a review and adding a reply. The
 * caller picks a constructor and then one setter, which fills the fields for that action and fixes
 * the HTTP mode. appendParams adds query parameters for the list actions, and getParams builds the
 * body for the others. Results go to an optional Handler as messages whose code depends on the
 * action; list results carry a parsed StoreCommentListHolder.
 */
package com.dangdang.original.network.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.store.domain.StoreCommentListHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.RequestConstant.HttpMode;
import com.dangdang.zframework.network.command.OnCommandListener;

/**
 * 书评相关命令请求
 *
 */
public class BookReviewRequest extends OriginalStringRequest {
	private int start;
	private int end;
	/** 书ID */
	private String saleId;

	private Handler handler;
	private String action;
	private String title;
	private String comment;
	private String bookReviewId;
	private String requestUrl;
	private float score;
	private int type;

	private HttpMode httpMode;

	/**
	 * start and end bound the page requested by the list actions; the shorter constructor leaves
	 * both at 0.
	 */
	public BookReviewRequest(String action, int start, int end, Handler handler) {
		this.action = action;
		this.handler = handler;
		this.start = start;
		this.end = end;
		this.setShouldCache(false);
		this.setCharset("utf-8");
	}
	
	public BookReviewRequest(String action, Handler handler) {
		this.action = action;
		this.handler = handler;
		this.setShouldCache(false);
		this.setCharset("utf-8");
	}

	// ---------------------- 各个设置参数方法 ----------------------//
	public final void setBookReviewId(String reviewId) {
		this.bookReviewId = reviewId;
		this.httpMode = HttpMode.GET;
	}

	public final void setSaleAndType(String saleId, int type) {
		this.saleId = saleId;
		this.type = type;
		this.httpMode = HttpMode.GET;
	}

	public final void setReviewParams(String title, String comment, String reviewId) {
		this.title = title;
		this.comment = comment;
		this.bookReviewId = reviewId;
		this.httpMode = HttpMode.POST;
	}

	public final void setAddReviewParams(String title, String comment, String saleId, int type, float score) {
		this.title = title;
		this.comment = comment;
		this.saleId = saleId;
		this.type = type;
		this.score = score;
		this.httpMode = HttpMode.POST;
	}

	@Override
	public final void appendParams(StringBuilder sb) {
		// Only the two list actions add query parameters. Every other action relies on
		// getParams.
		if ("getBookReviewBySale".equals(action)) {
			sb.append("&saleId=").append(saleId)
			.append("&start=").append(start)
			.append("&end=").append(end)
			.append("&type=").append(type);
		} else if ("getBookReviewReplyList".equals(action)) {
			sb.append("&bookReviewId=").append(bookReviewId)
			.append("&start=").append(start)
			.append("&end=").append(end);
		}
		LogM.log("BookReviewRequest", sb.toString());
	}

	@Override
	public final HttpMode getHttpMode() {
		// When no setter has been called, the mode from the base class is used.
		HttpMode mode;
		if (httpMode != null) {
			LogM.log("BookReviewRequest", httpMode.toString());
			mode = httpMode;
		}else {
			mode = super.getHttpMode();
		}
		return mode;
	}

	@Override
	public final String getAction() {
		return action;
	}

	@Override
	public final String getParams() {
		if ("addBookReview".equals(action)) {
			// Title and comment are URL-encoded, and the body starts with "?&" unlike the other requests.
			// Example: "?&saleId=S1&title=T&comment=C&score=4.5&type=1".
			requestUrl = "?&saleId=" + saleId + "&title=" + encodeParam(title) + "&comment=" + encodeParam(comment) + "&score="+score+"&type="+type;
		} else {
			// Every action other than addBookReview sends the comment as reply content, e.g.
			// content=nice&bookReviewId=R1. A null comment is sent as the text null, because
			// encodeParam goes through String.valueOf.
			requestUrl = "?&content=" + encodeParam(comment) + "&bookReviewId=" + bookReviewId;
		}
		return requestUrl;
	}

	/**
	 * UTF-8 is a standard charset, so the fallback that returns the raw text is not expected to
	 * run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "utf-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
	/**
	 * A 9998 code maps to message 119 for every action. Other failures map to 154 for adding a
	 * review, 158 for adding a reply and 156 for the list actions.
	 */
	private void sendFailureMessage(ResultExpCode expCode){
		if (handler != null) {
			if ("9998".equals(expCode.errorCode)) {
				handler.sendEmptyMessage(119);
			} else if ("addBookReview".equals(action)) {
				handler.sendEmptyMessage(154);
			} else if ("addBookReviewReply".equals(action)) {
				handler.sendEmptyMessage(158);
			} else {
				handler.sendEmptyMessage(156);
			}
		}
	}
	
	/**
	 * Success for the two add actions is an empty message, 157 for a reply and 153 for a review;
	 * nothing from the response body is passed on.
	 */
	private void initListener() {
		if (handler != null) {
			if ("addBookReviewReply".equals(action)) {
				handler.sendEmptyMessage(157);
			} else if ("addBookReview".equals(action)) {
				handler.sendEmptyMessage(153);
			}
		}
	}

	@Override
	protected final void onNetError(OnCommandListener.NetResult result) {
		LogM.log("BookReviewRequest", result.toString());
		ResultExpCode expCode = new ResultExpCode();
		expCode.errorCode = "9998";
		expCode.errorMessage = DDOriginalApp.getApp().getString(R.string.error_server_unknown);
		sendFailureMessage(expCode);
	}

	@Override
	protected final void onResult(OnCommandListener.NetResult result, ResultExpCode expCode, JSONObject jsonObject) {
		// jsonObject is logged before the success check, so this path needs a non-null object even
		// when the request failed.
		LogM.log("BookReviewRequest", jsonObject.toString());
		if (!isSuccess(expCode)) {
			sendFailureMessage(expCode);
		} else if (action.equals("addBookReview")) {
			initListener();
		} else if (action.equals("getBookReviewBySale") ||
				action.equals("getBookReviewReplyList")) {
			StoreCommentListHolder storeCommentListHolder = parseStoreCommentList(jsonObject);

			if (handler != null) {
				Message msg = null;
				// An unparsable list reply is reported as a 9998 failure, so the receiver gets
				// message 119, the same as for a network error.
				if (null == storeCommentListHolder) {
					ResultExpCode expCodeTemp = new ResultExpCode();
					expCodeTemp.errorCode = "9998";
					expCodeTemp.errorMessage = DDOriginalApp.getApp().getString(R.string.error_server_unknown);
					sendFailureMessage(expCodeTemp);
				} else {
					msg = handler.obtainMessage(120);
					msg.obj = storeCommentListHolder;
					handler.sendMessage(msg);
				}
			}
		} else if (action.equals("addBookReviewReply")){
			initListener();
		}
	}

	private static StoreCommentListHolder parseStoreCommentList(JSONObject object) {
		try {
			return object == null ? null : JSON.parseObject(object.toString(), StoreCommentListHolder.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
