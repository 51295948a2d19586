/*
 * Loads one page of the "big gods waiting for me" store data and reports it to a Handler.
 * getParams sends the start and end bounds. onResult turns a successful response into a
 * StoreGetBigGodWaitMeHolder through parseHolder and posts message 121, and every failure path
 * posts message 122 carrying a ResultExpCode. A response that succeeds but cannot be mapped is
 * reported as 122 with error code "9998", the same code a network error uses. Nothing is posted
 * when the handler is null.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.store.domain.StoreGetBigGodWaitMeHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 
 * Description 获取“等我更新的大神”的数据<br>
 */

public class GetBigGodWaitMeRequest extends OriginalStringRequest {

    /**
     * May be null; onResult and sendResult then drop the result without posting anything.
     */
    private Handler handler;

    private int start;

    private int end;

    public GetBigGodWaitMeRequest(int start, int end, Handler handler) {
        super((byte) 0);
        this.start = start;
        this.end = end;
        this.handler = handler;
        // Caching is turned off for this request, and responses are decoded as UTF-8.
        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    public final String getAction() {
        return "getBigGodWaitMe";
    }

    @Override
    public final void appendParams(StringBuilder data) {

    }

    @Override
    public final String getParams() {
        StringBuilder data = new StringBuilder();
        // Example: start 0 and end 19 give "&start=0&end=19".
        data.append("&start=").append(start).append("&end=").append(end);
        return data.toString();
    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode code, JSONObject json) {
        if (isSuccess(code)) {
            StoreGetBigGodWaitMeHolder holder = parseHolder(json);

            if (handler != null) {
                Message msg = null;
                // A null holder means the JSON was null or failed to map. It becomes a failure
                // message with an empty errorMessage, unlike the network-error path, which fills
                // the message from a string resource.
                if (holder == null) {
                    msg = handler.obtainMessage(122);
                    ResultExpCode resultExpCode = new ResultExpCode();
                    resultExpCode.errorCode = "9998";
                    resultExpCode.errorMessage = "";
                    msg.obj = resultExpCode;
                } else {
                    msg = handler.obtainMessage(121);
                    msg.obj = holder;
                }

                handler.sendMessage(msg);
            }
        } else {
            // Server-side failure: the server's own ResultExpCode is forwarded unchanged as
            // message 122.
            sendResult(code);
        }

    }

    @Override
    protected final void onNetError(NetResult result) {
        ResultExpCode code = new ResultExpCode();
        code.errorCode = "9998";
        // The resource is resolved through the application object, so no Activity is needed here.
        code.errorMessage = DDOriginalApp.getApp().getString(2131231289);

        sendResult(code);
    }

    private void sendResult(ResultExpCode code) {
        if (handler != null) {
            Message msg = handler.obtainMessage(122);
            msg.obj = code;
            handler.sendMessage(msg);
        }
    }

    /**
     * Round-trips the JSONObject through its string form to bind it to the holder class. Any
     * mapping exception is printed and turned into null instead of being thrown.
     */
    private static StoreGetBigGodWaitMeHolder parseHolder(JSONObject json) {
        StoreGetBigGodWaitMeHolder holder;
        if (json == null) {
            holder = null;
        } else {
            try {
                LogM.log("GetBigGodWaitMeListRequest", json.toString());
                holder = JSON.parseObject(json.toString(),
                        StoreGetBigGodWaitMeHolder.class);
            } catch (Exception e) {
                e.printStackTrace();
                holder = null;
            }
        }
        return holder;
    }

}
