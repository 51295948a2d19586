/*
 * Sends a worship request naming a customer id and username, and reports the outcome to a Handler.
 * getParams URL-encodes both values as UTF-8. onResult turns a successful reply into message 103.
 * Server failures and network errors (onNetError) both go through postResult as message 104
 * holding a ResultExpCode. Caching is switched off for this request.
 */
package com.dangdang.original.network.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WorshipRequest extends OriginalStringRequest {
    /**
     * Never sent to the server; it is copied into arg1 of message 103, so the receiver gets back
     * the value it passed in.
     */
    private int position;
    private String worshipedCustId, worshipedUsername;
    private Handler handler;

    @Override
    public final String getAction() {
        return "worship";
    }

    @Override
    public final void appendParams(StringBuilder params) {

    }

    public WorshipRequest(String custId, String username, Handler handler, int position) {
        super((byte) 0);
        // Null or empty values become "", so getParams encodes an empty parameter instead of
        // failing on null.
        this.worshipedCustId = TextUtils.isEmpty(custId) ? "" : custId;
        this.worshipedUsername = TextUtils.isEmpty(username) ? "" : username;
        this.handler = handler;
        this.position = position;
        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    public final String getParams() {
        StringBuilder params = new StringBuilder();
        try {
            // Each pair starts with '&'; for example, custId "a b" becomes "&worshipedCustId=a+b".
            params.append("&worshipedCustId=").append(URLEncoder.encode(worshipedCustId, "utf-8"));
            params.append("&worshipedUsername=").append(URLEncoder.encode(worshipedUsername, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    @Override
    protected final void onResult(NetResult netResult, ResultExpCode result, JSONObject jo) {
        if (isSuccess(result)) {
            // These are the fallbacks if reading the reply throws, for example when jo is null: 0
            // coins and the device's current time.
            int coins = 0;
            long date = System.currentTimeMillis();
            try {
                coins = jo.getIntValue("coins");
                date = jo.getLongValue("systemDate");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (handler != null) {
                // Message 103 carries the coin count as a boxed Integer in obj, the position in
                // arg1 and the server time under "date" in its Bundle.
                Message msg = handler.obtainMessage(103);
                msg.obj = coins;
                msg.arg1 = position;
                Bundle bundle = new Bundle();
                bundle.putLong("date", date);// 服务器返回的系统时间
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        } else {
            postResult(result);
        }
    }

    @Override
    protected final void onNetError(NetResult netResult) {
        // A network failure is reported the same way as a server error, with code "9998" and a
        // message taken from app resources.
        ResultExpCode result = new ResultExpCode();
        result.errorCode = "9998";
        result.errorMessage = DDOriginalApp.getInstance().getString(2131231289);
        postResult(result);
    }

    private void postResult(final ResultExpCode result) {
        // Without a handler, the result is dropped.
        if (handler != null) {
            Message msg = handler.obtainMessage(104);
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }
}
