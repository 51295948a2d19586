/*
 * Requests a page of WorshipRecord entries of one type from the server action getWorshipRecord and
 * reports to a Handler. On a success code, onResult reads total and the worShipRecord array from
 * the data. It then sends 120 with the list as obj and total as arg1. A failed code, a null list
 * or a network error sends 119 with a ResultExpCode. Parameters are written through appendParams
 * rather than getParams, unlike the other request classes here.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.personal.domain.WorshipRecord;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

import java.util.List;

public class GetWorshipRecordRequest extends OriginalStringRequest {

	private int type;
	private int start;
	private int end;

	private Handler handler;

	@Override
	public String getAction() {
		return "getWorshipRecord";
	}

	public GetWorshipRecordRequest(int type, int start, int end, Handler handler) {
		super((byte) 0);
		this.type = type;

		this.handler = handler;

		this.start = start;
		this.end = end;

		this.setShouldCache(false);
		this.setCharset("utf-8");

	}

	private void sendError(ResultExpCode exception) {
		// 请求完成，返回信息
		if (handler != null) {
			Message message = handler
					.obtainMessage(119);
			message.obj = exception;
			handler.sendMessage(message);
		}
	}
	
	@Override
	protected final void onNetError(NetResult result) {
		ResultExpCode exception = new ResultExpCode();
		exception.errorCode = "9998";
		// Network errors use code 9998 and the retry message, like the null-list case in onResult.
		exception.errorMessage = DDOriginalApp.getApp()
				.getString(R.string.network_error_try_again);
		sendError(exception);
	}

	@Override
	protected final void onResult(NetResult result, ResultExpCode originalCode,
			JSONObject data) {

		if (isSuccess(originalCode)) {
			// getIntValue returns 0 when total is absent, so arg1 can be 0 in a success message.
			int total = data.getIntValue("total");
			// A missing worShipRecord key makes getString return null and the parse return null,
			// which leads to the 119 branch.
			List<WorshipRecord> tempList = JSON.parseObject(data.getString("worShipRecord"), new TypeReference<List<WorshipRecord>>() {
            });

			if (handler != null) {
				Message message = null;

				if (tempList == null) {
					// 请求完成，返回信息
					message = handler
							.obtainMessage(119);

					ResultExpCode exception = new ResultExpCode();
					exception.errorCode = "9998";
					exception.errorMessage = DDOriginalApp.getApp()
							.getString(R.string.network_error_try_again);
					message.obj = exception;
				} else {
					message = handler
							.obtainMessage(120);
					message.obj = tempList;
					// arg1 holds total as the server sent it, which can differ from
					// tempList.size(): for example 10 records on this page with total 35.
					message.arg1 = total;
				}
				// 请求完成，返回信息
				handler.sendMessage(message);
			}
		} else {
			// Failed server codes reach the handler unchanged as 119.
			sendError(originalCode);
		}
	}

	@Override
	public void appendParams(StringBuilder sb) {
		// type, start and end are written in that order onto the builder supplied by the base
		// class.
		sb.append("&type=").append(type);
		sb.append("&start=").append(start);
		sb.append("&end=").append(end);
	}
}
