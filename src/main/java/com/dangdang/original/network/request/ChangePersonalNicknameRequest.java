/*
 * Changes the user's nickname and reports to an optional Handler. Success sends message 225 with
 * no payload, and failure sends 226 with a ResultExpCode; network errors carry a local 9998 code.
 * The nickname is URL-encoded once in the constructor, and getUrl, appendParams and getParams all
 * append that encoded value.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.OriginalConfig;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.network.command.OnCommandListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 变更个人信息——昵称Request
 *
 */
public class ChangePersonalNicknameRequest extends OriginalStringRequest {

	private String encodedNickname;
	private Handler handler;

	public ChangePersonalNicknameRequest(String nickname, Handler handler) {
		try {
			// A null or empty nickname is encoded as an empty value. The handler and request
			// settings are assigned inside the same try, so an encoding exception would leave them
			// unset; since UTF-8 is a standard charset, that is not expected.
			encodedNickname = URLEncoder.encode(TextUtils.isEmpty(nickname) ? "" : nickname, "UTF-8");
			this.handler = handler;
			this.setShouldCache(false);
			this.setCharset("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the action and the encoded nickname to the mobile API base, e.g. the nickname A B
	 * gives action=changePersonalInfo&nickname=A+B after the base.
	 */
	@Override
	public final String getUrl() {
		StringBuilder baseUrlBuffer = new StringBuilder();
		baseUrlBuffer.append(OriginalConfig.mobileApiUrl).append("action=").append(getAction());
		baseUrlBuffer.append("&nickname=").append(encodedNickname);
		return baseUrlBuffer.toString();
	}

	@Override
	public final String getAction() {
		return "changePersonalInfo";
	}

	@Override
	public final void appendParams(StringBuilder sb) {
		sb.append("&nickname=").append(encodedNickname);
	}

	// ---------------------- handler相关 ----------------------//
	private void sendResultMessage(ResultExpCode expCode) {
		if (handler != null) {
			Message msg = handler.obtainMessage(226);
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
			if (handler != null) {
				Message msg = handler.obtainMessage(225);
				handler.sendMessage(msg);
			}
		} else {
			sendResultMessage(expCode);
		}
	}

	@Override
	public final String getParams() {
		StringBuilder requestContentBuffer = new StringBuilder();
		requestContentBuffer.append("&nickname=").append(encodedNickname);
		return requestContentBuffer.toString();
	}
}
