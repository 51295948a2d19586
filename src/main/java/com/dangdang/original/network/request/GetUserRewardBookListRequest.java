/*
 * Fetches one page of books a customer has rewarded, from the server action getUserRewardBooks,
 * and posts the result to a Handler. onResult parses the data into a StoreSaleBaseListHolder and
 * sends 171 with it. Any failure sends 172 with a ResultExpCode: a failed server code, data that
 * is null or does not parse, or a network error reaching onNetError. The query pairs come from
 * getParams; appendParams is left empty.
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
import com.dangdang.original.store.domain.StoreSaleBaseListHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 获取 打赏的书 请求
 */
public class GetUserRewardBookListRequest extends OriginalStringRequest {

	private String custId;
	private int start;
	private int end;

	private Handler handler;

	@Override
	public String getAction() {
		return "getUserRewardBooks";
	}

	public GetUserRewardBookListRequest(String custId,int startIndex,int pageSize,Handler handler) {
		super((byte) 0);
		// A null or empty custId becomes an empty string, so the query carries custId= rather than
		// the text null.
		this.custId = TextUtils.isEmpty(custId) ? "" : custId;
		this.start = startIndex;
		// end is the page size as given: startIndex 0 with pageSize 20 sends start=0&end=20.
		this.end = pageSize;

		this.handler = handler;

		this.setShouldCache(false);
		this.setCharset("utf-8");
	}

	/**
	 * Null data and any fastjson exception both yield null; the exception is printed and not
	 * rethrown.
	 */
	private static StoreSaleBaseListHolder parseSaleBookListHolder(
			JSONObject data) {
		StoreSaleBaseListHolder holder = null;

		if (data == null) {
			return null;
		}

		try {
			holder = JSON.parseObject(data.toString(), StoreSaleBaseListHolder.class);
			LogM.log("GetUserRewardBookListRequest", data.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holder;
	}

	private void sendError(ResultExpCode exception) {
		// 请求完成，返回信息
		if (handler != null) {
			Message message = handler
					.obtainMessage(172);
			message.obj = exception;
			handler.sendMessage(message);
		}
	}

	@Override
	protected final void onNetError(NetResult result) {
		// 9998 is the same code onResult uses for an unparseable body, so the handler cannot tell
		// the two apart.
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
			StoreSaleBaseListHolder holder = parseSaleBookListHolder(data);

			if (handler != null) {
				Message message = null;

				// A success code alone is not enough: without a parsed holder the handler still
				// gets 172, never 171 with a null obj.
				if (holder == null) {
					message = handler
							.obtainMessage(172);

					ResultExpCode exception = new ResultExpCode();
					exception.errorCode = "9998";
					exception.errorMessage = DDOriginalApp.getApp()
							.getString(R.string.network_error_try_again);

					message.obj = exception;
				} else {
					message = handler
							.obtainMessage(171);
					message.obj = holder;
				}
				// 请求完成，返回信息
				handler.sendMessage(message);
			}
		} else {
			// On a failed code the server's ResultExpCode is forwarded as is.
			sendError(originalCode);
		}
	}

	@Override
	public void appendParams(StringBuilder sb) {
		// do nothing
	}

	@Override
	public String getParams() {
		// The leading '&' on each pair assumes the text follows an existing query.
		StringBuilder builder = new StringBuilder();

		builder.append("&custId=").append(custId);
		builder.append("&start=").append(start);
		builder.append("&end=").append(end);

		return builder.toString();
	}
}
