/*
 * Checks for an app update and reports the result to an Android Handler. buildUrl fixes the query
 * to the "update" action with type=1. onResult parses the body into an UpgradeInfo and sends it
 * under what 177. Server errors, unparseable bodies and network failures are sent as a
 * ResultExpCode under what 178. When the handler is null, every result is dropped.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.OriginalConfig;
import com.dangdang.original.R;
import com.dangdang.original.common.domain.UpgradeInfo;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 版本升级检测
 */
public class UpgradeRequest extends OriginalStringRequest {
    private Handler handler;

    public UpgradeRequest(Handler handler) {
        super((byte) 0);
        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");
    }

    /**
     * There is no null check here: a null jsonObject throws inside the try and is returned as
     * null, which onResult reports as a failure.
     */
    private static UpgradeInfo parseUpgradeInfo(JSONObject jsonObject) {
        UpgradeInfo info = null;
        try {
            info = JSON.parseObject(jsonObject.toString(), UpgradeInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 发送数据结果
     */
    private void deliverResult(ResultExpCode obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(178);
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected final void onNetError(NetResult result) {
        ResultExpCode tmp = new ResultExpCode();
        tmp.errorCode = "9998";
        // A network failure carries empty text, while an unparseable body carries the
        // network-error string. The two 9998 failures differ only in this text.
        tmp.errorMessage = "";
        deliverResult(tmp);
    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode expCode, JSONObject jsonObject) {
        if (isSuccess(expCode)) {
            UpgradeInfo info = parseUpgradeInfo(jsonObject);
            if (handler != null) {
                Message msg;
                if (info == null) {
                    ResultExpCode tmp = new ResultExpCode();
                    tmp.errorCode = "9998";
                    tmp.errorMessage = DDOriginalApp.getApp().getString(
                            R.string.toast_net_error);
                    // Goes through deliverResult, so this case shares what 178 with server errors
                    // and network failures.
                    deliverResult(tmp);
                } else {
                    msg = handler.obtainMessage(177);
                    msg.obj = info;
                    handler.sendMessage(msg);
                }

            }
        } else {
            deliverResult(expCode);
        }
    }

    @Override
    public final String getAction() {
        return "update";
    }

    @Override
    public final void appendParams(StringBuilder sb) {
    }

    @Override
    public final String buildUrl() {
        StringBuilder sBuilder = new StringBuilder(OriginalConfig.mobileApiUrl);
        sBuilder.append("action=" + getAction());
        // type=1 is the only parameter, and it is fixed.
        sBuilder.append("&type=1");
        return sBuilder.toString();
    }
}
