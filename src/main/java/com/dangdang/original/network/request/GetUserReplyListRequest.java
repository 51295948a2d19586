/*
 * Fetches one page of a customer's replies from the server action getUserReplyList and reports the
 * outcome to a Handler as a Message. The base class calls onNetError on a transport failure, and
 * onResult with the server's result code and JSON data. A success code whose data parses into a
 * StoreCommentListHolder sends 145 carrying the holder. A failed code, unparseable data or a
 * network error sends 146 carrying a ResultExpCode. getParams supplies custId, start and end,
 * while appendParams adds nothing.
 */
package com.dangdang.original.network.request;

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
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 获取用户回复列表 请求
 */
public class GetUserReplyListRequest extends OriginalStringRequest {

	private String custId;
	private int start;
	private int end;

	private Handler handler;

	@Override
	public String getAction() {
		return "getUserReplyList";
	}

	public GetUserReplyListRequest(String custId,int startIndex,int pageSize,Handler handler) {
		super((byte) 0);
		this.custId = custId;
		this.start = startIndex;
		// end keeps the page size exactly as passed, not a computed end index: startIndex 20 with
		// pageSize 10 sends start=20&end=10.
		this.end = pageSize;

		this.handler = handler;

		this.setShouldCache(false);
		this.setCharset("utf-8");
	}

	/**
	 * Returns null when data is null or when fastjson throws; the exception is only printed, so
	 * callers see nothing but null.
	 */
	private static StoreCommentListHolder parseCommentListHolder(
			JSONObject data) {
		StoreCommentListHolder holder = null;

		if (data == null) {
			return null;
		}

		try {
			holder = JSON.parseObject(data.toString(), StoreCommentListHolder.class);
			// Logging runs only after a parse that did not throw.
			LogM.log("GetUserReplyListRequest", data.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holder;
	}

	private void sendError(ResultExpCode exception) {
		// 请求完成，返回信息
		if (handler != null) {
			Message message = handler
					.obtainMessage(146);
			message.obj = exception;
			handler.sendMessage(message);
		}
	}

	@Override
	protected final void onNetError(NetResult result) {
		// Network failures use the fixed code 9998 with the localized retry text, the same payload
		// onResult builds when parsing fails.
		ResultExpCode exception = new ResultExpCode();
		exception.errorCode = "9998";
		exception.errorMessage = DDOriginalApp.getApp()
				.getString(R.string.network_error_try_again);
		sendError(exception);
	}

	@Override
	protected final void onResult(NetResult result, ResultExpCode originalCode,
			JSONObject data) {

		if (isSuccess(originalCode)) {
			StoreCommentListHolder holder = parseCommentListHolder(data);

			if (handler != null) {
				Message message = null;

				// A success code with data that is missing or does not parse is still reported as
				// 146, so message 145 never carries a null holder.
				if (holder == null) {
					message = handler
							.obtainMessage(146);

					ResultExpCode exception = new ResultExpCode();
					exception.errorCode = "9998";
					exception.errorMessage = DDOriginalApp.getApp()
							.getString(R.string.network_error_try_again);

					message.obj = exception;
				} else {
					message = handler
							.obtainMessage(145);
					message.obj = holder;
				}
				// 请求完成，返回信息
				handler.sendMessage(message);
			}
		} else {
			// The server's own ResultExpCode is passed through unchanged.
			sendError(originalCode);
		}
	}

	@Override
	public void appendParams(StringBuilder sb) {
		// do nothing
	}

	@Override
	public String getParams() {
		// Every pair starts with '&', so the string only works when appended after existing query
		// text.
		StringBuilder builder = new StringBuilder();

		builder.append("&custId=").append(custId);
		builder.append("&start=").append(start);
		builder.append("&end=").append(end);

		return builder.toString();
	}
}
