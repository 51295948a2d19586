/*
 * Sends the logout action to the server and reports only success or failure to a Handler. buildUrl
 * is overridden to return the configured mobile API base followed by action=logout. That override
 * does not call appendParams, which adds nothing anyway. A success code sends 223 with no obj. A
 * failed server code or a network error sends 224 carrying a ResultExpCode.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.OriginalConfig;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 登出
 *
 */
public class LogoutRequest extends OriginalStringRequest {
    private Handler handler;

	public LogoutRequest(Handler handler) {
		super((byte) 0);
        this.handler = handler;
        this.setShouldCache(false);
		this.setCharset("utf-8");
	}

	@Override
	public String getAction() {
		return "logout";
	}

    @Override
    public String buildUrl() {
        // action=logout is appended with no separator, so mobileApiUrl must already end where a
        // query parameter can follow.
        return new StringBuilder(OriginalConfig.mobileApiUrl)
                .append("action=logout")
                .toString();
    }

    private void sendError(ResultExpCode exception) {
        // 请求完成，返回信息
        if (handler != null) {
            Message message = handler
                    .obtainMessage(224);
            message.obj = exception;
            handler.sendMessage(message);
        }
    }

    @Override
    protected final void onNetError(NetResult result) {
        // 9998 marks a transport failure, distinct from a code returned by the server.
        ResultExpCode exception = new ResultExpCode();
        exception.errorCode = "9998";
        exception.errorMessage = DDOriginalApp.getApp()
                .getString(R.string.network_error_try_again);
        sendError(exception);
    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode originalCode, JSONObject data) {

        // The JSON data is ignored; only the result code decides between 223 and 224.
        if (isSuccess(originalCode)) {
            if (handler != null) {
                Message message = handler.obtainMessage(223);
                // 请求完成，返回信息
                handler.sendMessage(message);
            }
        } else {
            sendError(originalCode);
        }
    }

	@Override
	public void appendParams(StringBuilder sb) {

	}

}
