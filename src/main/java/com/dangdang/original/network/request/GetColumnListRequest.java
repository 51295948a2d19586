/*
 * Loads one page of a store column of a given type and reports it to a Handler. getParams sends
 * columnType with the start and end bounds. onResult maps a successful response to
 * StoreSaleColumnListHolder through parseHolder and posts message 107. Every failure posts message
 * 108 with a ResultExpCode: the server's own code, or "9998" with an empty message for an
 * unmappable body, or "9998" with a resource string for a network error. Nothing is posted when
 * the handler is null.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.store.domain.StoreSaleColumnListHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 
 * Description 获取专栏数据<br>
 */

public class GetColumnListRequest extends OriginalStringRequest {

    private Handler handler;

    /**
     * Sent verbatim, so a null value would be sent as the text "null".
     */
    private String columnType;

    private int start;

    private int end;

    public GetColumnListRequest(String columnType, int start, int end, Handler handler) {
        super((byte) 0);
        this.columnType = columnType;
        this.start = start;
        this.end = end;
        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    public final String getAction() {
        return "column";
    }

    @Override
    public final void appendParams(StringBuilder data) {

    }

    @Override
    public final String getParams() {
        StringBuilder data = new StringBuilder();
        // Example: columnType "A", start 0 and end 19 give "&columnType=A&start=0&end=19".
        data.append("&columnType=").append(columnType).append("&start=").append(start).append("&end=")
                .append(end);
        return data.toString();
    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode code, JSONObject json) {
        if (isSuccess(code)) {
            StoreSaleColumnListHolder holder = parseHolder(json);
            if (handler != null) {
                Message msg = null;
                // A successful status with a body that fails to map is reported as a failure
                // instead of posting a null holder.
                if (holder == null) {
                    msg = handler.obtainMessage(108);
                    ResultExpCode expCode = new ResultExpCode();
                    expCode.errorCode = "9998";
                    expCode.errorMessage = "";
                    msg.obj = expCode;
                } else {
                    msg = handler.obtainMessage(107);
                    msg.obj = holder;
                }
                handler.sendMessage(msg);
            }
        } else {
            sendResult(code);
        }
    }

    @Override
    protected final void onNetError(NetResult result) {
        ResultExpCode code = new ResultExpCode();
        code.errorCode = "9998";
        // Uses the same error code as the mapping failure in onResult, but with a text taken from
        // resources.
        code.errorMessage = DDOriginalApp.getApp().getString(2131231289);
        sendResult(code);
    }

    private void sendResult(ResultExpCode code) {
        if (handler != null) {
            Message msg = handler.obtainMessage(108);
            msg.obj = code;
            handler.sendMessage(msg);
        }
    }

    private static StoreSaleColumnListHolder parseHolder(JSONObject json) {
        StoreSaleColumnListHolder holder;
        if (json == null) {
            holder = null;
        } else {
            try {
                // The log call comes after parsing, so a body that throws while mapping is never
                // logged.
                holder = JSON.parseObject(json.toString(), StoreSaleColumnListHolder.class);
                LogM.log("GetColumnListRequest",json.toString());
            } catch (Exception e) {
                // The exception is printed and swallowed; the caller sees only a null holder.
                e.printStackTrace();
                holder = null;
            }
        }
        return holder;
    }

}
