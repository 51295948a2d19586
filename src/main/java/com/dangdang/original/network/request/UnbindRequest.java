/*
 * Calls the "unbind" action with no parameters and reports the outcome to an Android Handler.
 * Success sends an empty what-201 message. A server error or network failure sends a ResultExpCode
 * under what 202. buildUrl is overridden and builds only the API base plus the action.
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

public class UnbindRequest extends OriginalStringRequest {
    private Handler handler;

    public UnbindRequest(Handler handler) {
        super((byte) 0);
        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");
    }

    /**
     * 发送数据结果
     */
    private void deliverResult(ResultExpCode obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(202);
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected final void onNetError(NetResult result) {
        ResultExpCode tmp = new ResultExpCode();
        tmp.errorCode = "9998";
        tmp.errorMessage = DDOriginalApp.getApp().getString(
                R.string.toast_net_error);
        deliverResult(tmp);
    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode expCode, JSONObject jsonObject) {
        if (isSuccess(expCode)) {
            if (handler != null) {
                // No payload is attached; the receiver only learns that the unbind succeeded.
                Message msg = handler.obtainMessage(201);
                handler.sendMessage(msg);
            }
        } else {
            // The server's error code and message are forwarded unchanged under what 202.
            deliverResult(expCode);
        }
    }

    @Override
    public final String getAction() {
        return "unbind";
    }

    @Override
    public final void appendParams(StringBuilder sb) {
    }

    @Override
    public final String buildUrl() {
        // mobileApiUrl must already end with a character that lets "action=" follow directly,
        // since nothing is inserted between the two.
        StringBuilder sBuilder = new StringBuilder(OriginalConfig.mobileApiUrl);
        sBuilder.append("action=" + getAction());
        return sBuilder.toString();
    }
}
