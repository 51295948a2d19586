/*
 * Asks the server to bind the first-share monthly benefit and forwards the result to an optional
 * Handler. Success sends message 209 with the end time and the granted days, and failure sends 210
 * with a ResultExpCode. This class adds no parameters of its own.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.network.command.OnCommandListener;

public class BindUserMonthlyForFirstShareRequest extends OriginalStringRequest {

	private Handler handler;

	public BindUserMonthlyForFirstShareRequest(Handler handler) {
		this.handler = handler;
		this.setShouldCache(false);
		this.setCharset("utf-8");
	}

	@Override
	public final String getAction() {
		return "bindUserMonthlyForFirstShare";
	}

	@Override
	public final void appendParams(StringBuilder sb) {

	}

	// ---------------------- handler相关 ----------------------//
	private void sendResultMessage(ResultExpCode expCode) {
		if (handler != null) {
			Message msg = handler.obtainMessage(210);
			msg.obj = expCode;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected final void onNetError(OnCommandListener.NetResult result) {
		// 网络异常
		ResultExpCode expCode = new ResultExpCode();
		expCode.errorCode = "9998";
		expCode.errorMessage = DDOriginalApp.getApp().getString(R.string.error_server_unknown);
		sendResultMessage(expCode);
	}

	@Override
	protected final void onResult(OnCommandListener.NetResult result, ResultExpCode expCode, JSONObject jsonObject) {
		if (isSuccess(expCode)) {
			// These value getters read a missing field as zero, e.g. a reply without
			// monthlyEndTime gives 0.
			long monthlyEndTime = jsonObject.getLongValue("monthlyEndTime");
			int shareCutDownDays = jsonObject.getIntValue("firstShareGivingDays");

			// When the end time is zero or negative, a success reply produces no message at all,
			// so the caller hears nothing back.
			if (monthlyEndTime > 0 && handler!= null) {
				Message msg = handler.obtainMessage(209);
				msg.obj = monthlyEndTime;
				msg.arg1 = shareCutDownDays;
				handler.sendMessage(msg);
			}
		} else {
			sendResultMessage(expCode);
		}
	}
}
