/*
 * Sends a like for a book review by id and reports back to an optional Handler. Success sends
 * message 167 with no payload, and a server or network failure sends 168 carrying a ResultExpCode.
 * Responses are not cached.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.network.command.OnCommandListener;

/**
 * 添加书评赞的请求
 *
 */
public class AddBookReviewPriaseRequest extends OriginalStringRequest {

	private String reviewId;
	private Handler handler;

	public AddBookReviewPriaseRequest(String reviewId, Handler handler) {
		// A null or empty id is sent as an empty bookReviewId rather than as the text null.
		this.reviewId = TextUtils.isEmpty(reviewId) ? "" : reviewId;
		this.handler = handler;
		this.setShouldCache(false);
		this.setCharset("utf-8");
	}

	@Override
	public final String getAction() {
		return "addBookReviewPriase";
	}

	@Override
	public final void appendParams(StringBuilder sb) {

	}

	// ---------------------- handler相关 ----------------------//
	private void sendResultMessage(ResultExpCode expCode) {
		if (handler != null) {
			Message msg = handler.obtainMessage(168);
			msg.obj = expCode;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected final void onNetError(OnCommandListener.NetResult result) {
		// 网络异常
		ResultExpCode expCode = new ResultExpCode();
		// Network failures are turned into a local ResultExpCode with code 9998 and a generic
		// message, so the receiver handles them the same way as a server error.
		expCode.errorCode = "9998";
		expCode.errorMessage = DDOriginalApp.getApp().getString(R.string.error_server_unknown);
		sendResultMessage(expCode);
	}

	@Override
	protected final void onResult(OnCommandListener.NetResult result, ResultExpCode expCode, JSONObject jsonObject) {
		if (isSuccess(expCode)) {
			if (handler != null) {
				Message msg = handler.obtainMessage(167);
				handler.sendMessage(msg);
			}
		} else {
			sendResultMessage(expCode);
		}
	}

	@Override
	public final String getParams() {
		StringBuilder requestContentBuffer = new StringBuilder();
		requestContentBuffer.append("&bookReviewId=").append(reviewId);
		return requestContentBuffer.toString();
	}
}
