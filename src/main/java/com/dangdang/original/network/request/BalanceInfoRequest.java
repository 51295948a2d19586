package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 接口名: 查询余额信息<br> 输入：无
 * The handler gets 120 with the data object, or 119 with the ResultExpCode ("9998" on a network
 * failure).
 */
public class BalanceInfoRequest extends OriginalStringRequest {

	private Handler handler;

	public BalanceInfoRequest(Handler handler) {
		super((byte) 0);
		this.handler = handler;
	}

	@Override
	public String getAction() {
		return "balanceInfo";
	}

	@Override
	public void appendParams(StringBuilder builder) {

	}

	@Override
	protected void onResult(NetResult netResult, ResultExpCode code, JSONObject json) {
		if (isSuccess(code)) {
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
		code.errorMessage = "";
		sendResult(code);
	}

	private void sendResult(ResultExpCode code) {
		Message msg = handler.obtainMessage(119);
		msg.obj = code;
		handler.sendMessage(msg);
	}
}
