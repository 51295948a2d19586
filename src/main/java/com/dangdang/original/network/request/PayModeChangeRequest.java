/*
 * Sends the payModeChange action with the chosen payment id and reports to a Handler through
 * message codes 120 and 119. Both paths call obtainMessage on the handler without a check, so it
 * must not be null. The query comes from getParams, while appendParams adds nothing.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 接口名: 修改支付方式<br> 输入：paymentId - 支付方式 (1010/1011)
 * The handler gets 120 with the data object, or 119 with the ResultExpCode ("9998" on a network
 * failure).
 */
public class PayModeChangeRequest extends OriginalStringRequest {

	private Handler handler;
	private int payMode;

	public PayModeChangeRequest(Handler handler, int payMode) {
		super((byte) 0);
		this.handler = handler;
		this.payMode = payMode;
	}

	@Override
	public String getAction() {
		return "payModeChange";
	}

	@Override
	public void appendParams(StringBuilder builder) {

	}

	@Override
	public String getParams() {
		StringBuilder builder = new StringBuilder();
		// For example, payMode 1010 gives "&paymentId=1010".
		builder.append("&paymentId=").append(payMode);
		return builder.toString();
	}

	@Override
	protected void onResult(NetResult netResult, ResultExpCode code, JSONObject json) {
		if (isSuccess(code)) {
			// The base activity's MyHandler passes 120 to onDataMessage and 119 to onUiMessage.
			Message msg = handler.obtainMessage(120);
			msg.obj = json;
			handler.sendMessage(msg);
		} else {
			sendResult(code);
		}
	}

	@Override
	protected void onNetError(NetResult netResult) {
		ResultExpCode code = new ResultExpCode();
		code.errorCode = "9998";
		// The network error carries an empty message, so a screen that shows errorMessage shows no
		// text for it.
		code.errorMessage = "";
		sendResult(code);
	}

	private void sendResult(ResultExpCode code) {
		Message msg = handler.obtainMessage(119);
		msg.obj = code;
		handler.sendMessage(msg);
	}
}
