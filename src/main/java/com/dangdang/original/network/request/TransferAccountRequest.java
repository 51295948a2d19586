/*
 * Sends a transfer of an amount of a given currency type to a receiver, with an optional message,
 * and reports the outcome to an Android Handler. appendParams adds the encoded receiver, the type,
 * the amount and, when present, the encoded message to the base class's query. On success the
 * receiver gets an empty what-120 message with no payload. Server errors and network failures are
 * sent as a ResultExpCode under what 119.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;
import com.dangdang.zframework.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 转帐接口
 */
public class TransferAccountRequest extends OriginalStringRequest {
    private String receiver;
    private int    type;
    private int    amount;
    private String message;
    private Handler handler;

    /**
     * 创建请求
     * @param receiver  收款方
     * @param type      转账币种类型
     * @param amount    转账数量
     * @param message   转账留言(可为空)
     */
    public TransferAccountRequest(String receiver, int type, int amount, String message,
            Handler handler) {
        super((byte) 0);
        this.receiver = receiver;
        this.type = type;
        this.amount = amount;
        // May be null or empty; in that case appendParams leaves the message parameter out.
        this.message = message;
        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");
    }

    /**
     * 发送数据结果
     */
    private void deliverResult(ResultExpCode obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(119);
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
                // No payload is attached, so the receiver learns only that the server accepted the
                // transfer.
                Message msg = handler.obtainMessage(120);
                handler.sendMessage(msg);
            }
        } else {
            deliverResult(expCode);
        }
    }

    @Override
    public final String getAction() {
        return "transferAccount";
    }

    @Override
    public final void appendParams(StringBuilder sb) {
        // If encoding fails, the receiver parameter is left out entirely, while type and amount
        // are still appended.
        try {
            sb.append("&receiver=" + URLEncoder.encode(receiver, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For example, type 1 and amount 5 give "&type=1&amount=5".
        sb.append("&type=" + type);
        sb.append("&amount=" + amount);
        if (!StringUtil.isEmpty(message)) {
            // The one-argument URLEncoder.encode uses the platform default charset, not the
            // explicit "utf-8" used for the receiver.
            sb.append("&message=" + URLEncoder.encode(message));
        }
    }
}
