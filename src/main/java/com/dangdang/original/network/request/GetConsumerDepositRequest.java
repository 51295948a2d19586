/*
 * Loads one page of the user's income and spending records and reports it to a Handler. onResult
 * maps a successful response to ConsumerDepositHolder and posts message 120. Server errors and
 * network errors post message 119 with a ResultExpCode. Unlike the column and big-god requests, a
 * body that fails to map is still posted as 120 with a null holder, so receivers of 120 must
 * handle null.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.personal.domain.ConsumerDepositHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 
 * Description 获取收支明细数据<br>
 */

public class GetConsumerDepositRequest extends OriginalStringRequest {

    private Handler handler;

    private int start;

    private int end;

    public GetConsumerDepositRequest(Handler handler, int start, int end) {
        super((byte) 0);

        this.handler = handler;
        this.start = start;
        this.end = end;
        // Caching is turned off for this request, and responses are decoded as UTF-8.
        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    public final String getAction() {
        return "getConsumerDeposit";
    }

    @Override
    public final void appendParams(StringBuilder data) {

    }

    @Override
    public final String getParams() {
        StringBuilder data = new StringBuilder();
        // Example: start 20 and end 39 give "&start=20&end=39".
        data.append("&start=").append(start).append("&end=").append(end);
        return data.toString();
    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode code, JSONObject json) {
        if (isSuccess(code)) {
            ConsumerDepositHolder holder = parseHolder(json);
            if (handler != null) {
                Message message = handler.obtainMessage(120);
                message.obj = holder;
                handler.sendMessage(message);
            }
        } else {
            sendResult(code);
        }
    }

    @Override
    protected final void onNetError(NetResult result) {
        ResultExpCode code = new ResultExpCode();
        code.errorCode = "9998";
        // Network errors carry "9998" with an empty message, so the receiver must supply its own
        // text.
        code.errorMessage = "";
        sendResult(code);
    }

    private void sendResult(ResultExpCode code) {
        if (handler != null) {
            Message message = handler.obtainMessage(119);
            message.obj = code;
            handler.sendMessage(message);
        }
    }

    private static ConsumerDepositHolder parseHolder(JSONObject json) {
        ConsumerDepositHolder holder;
        if (json == null) {
            holder = null;
        } else {
            // Logged before parsing, so a body that fails to map still appears in the log.
            LogM.log("GetConsumerDepositRequest", json.toString());
            try {
                holder = JSON.parseObject(json.toString(), ConsumerDepositHolder.class);
            } catch (Exception e) {
                e.printStackTrace();
                holder = null;
            }
        }
        return holder;
    }
}
