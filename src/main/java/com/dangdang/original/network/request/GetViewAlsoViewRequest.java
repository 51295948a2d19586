/*
 * Fetches the list of books other readers also viewed for one book, using the server action
 * getViewAlsoView, and hands the result to a Handler. A success code whose data parses into a
 * StoreBookListHolder sends 109 with that holder. A failed code, unparseable or null data, or a
 * network error sends 110 with a ResultExpCode. The mediaId and the start and end range reach the
 * server through getParams.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.store.domain.StoreBookListHolder;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 获取大家还在看 书籍
 */
public class GetViewAlsoViewRequest extends OriginalStringRequest {

	private String mediaId;// 当前书籍MediaId

	private int start;
	private int end;

	private Handler handler;

	@Override
	public String getAction() {
		return "getViewAlsoView";
	}

	public GetViewAlsoViewRequest(String mediaId,int start,int end,Handler handler) {
		super((byte) 0);
		// A null or empty mediaId is replaced by an empty string, giving mediaId= in the query
		// instead of the text null.
		this.mediaId = TextUtils.isEmpty(mediaId) ? "" : mediaId;

		this.start = start;
		// Unlike the sibling requests, start and end are stored under the same names they are
		// passed with.
		this.end = end;

		this.handler = handler;

		this.setShouldCache(false);
		this.setCharset("utf-8");
	}

	/**
	 * Null data skips parsing, and a parse exception is printed and swallowed, so both cases
	 * return null.
	 */
	private static StoreBookListHolder parseBookListHolder(JSONObject data) {
		StoreBookListHolder bookList = null;
		try {
			if (data != null) {
				bookList = JSON.parseObject(data.toString(),
						StoreBookListHolder.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bookList;
	}

	private void sendError(ResultExpCode exception) {
		// 请求完成，返回信息
		if (handler != null) {
			Message message = handler
					.obtainMessage(110);
			message.obj = exception;
			handler.sendMessage(message);
		}
	}
	
	@Override
	protected final void onNetError(NetResult result) {
		// The fixed code 9998 and retry message match the payload used when a success reply cannot
		// be parsed.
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
			StoreBookListHolder holder = parseBookListHolder(data);

			if (handler != null) {
				Message message = null;

				// With a success code but no holder, the reply is still reported as failure 110.
				if (holder == null) {
					// 请求完成，返回信息
					message = handler
							.obtainMessage(110);

					ResultExpCode exception = new ResultExpCode();
					exception.errorCode = "9998";
					exception.errorMessage = DDOriginalApp.getApp()
							.getString(R.string.network_error_try_again);
					message.obj = exception;
				} else {
					message = handler
							.obtainMessage(109);
					message.obj = holder;
				}
				// 请求完成，返回信息
				handler.sendMessage(message);
			}
		} else {
			// A failed server code is forwarded to the handler unchanged.
			sendError(originalCode);
		}
	}

	@Override
	public void appendParams(StringBuilder sb) {
		// do nothing
	}

	@Override
	public String getParams() {
		// Pairs begin with '&', so this text must follow an existing query.
		StringBuilder builder = new StringBuilder();

		builder.append("&mediaId=").append(mediaId);
		builder.append("&start=").append(start);
		builder.append("&end=").append(end);
		return builder.toString();
	}
}
