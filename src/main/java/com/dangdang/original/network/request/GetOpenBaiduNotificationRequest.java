/*
 * Reports a pushed notification plan id to the server and relays the outcome, with retry
 * bookkeeping, to a Handler. getParams sends only planId. On a success code, onResult posts an
 * empty message 205 without reading the body. A rejected code and a transport failure both go
 * through sendError, which posts message 206 with the ResultExpCode plus a Bundle holding planId
 * and the incremented retry count, so the receiver can build the next attempt from the message
 * alone.
 */
package com.dangdang.original.network.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

public class GetOpenBaiduNotificationRequest extends OriginalStringRequest
{
    /**
     * Appended unchanged as planId and also copied into the error Bundle.
     */
    private String planId;
    private int retryCount;
    private Handler handler;

    public GetOpenBaiduNotificationRequest(final String planId, final int retryCount, Handler handler)
    {
        super((byte) 0);
        this.planId = planId;
        this.handler = handler;
        // The caller passes the count of the failed request this one retries (0 for the first).
        this.retryCount = retryCount;
        // The increment happens before any send, so the error Bundle already counts this attempt:
        // a caller passing 0 gets 1 back, and passing that 1 into the next request makes it 2.
        this.retryCount++;
        setShowDialog(false);
        setCharset("utf-8");
    }

    @Override
    protected final void onNetError(final NetResult result)
    {
        ResultExpCode expCode = new ResultExpCode();
        expCode.errorCode = "9998";
        expCode.errorMessage = DDOriginalApp.getInstance().getString(R.string.str_toast_no_network);
        sendError(expCode);
    }

    // 拆分发送message逻辑
    private void sendError(ResultExpCode expCode)
    {
        if (handler != null)
        {
            // Both error paths land here, so the receiver always gets the Bundle along with the
            // error code.
            Message msg = handler.obtainMessage(206);
            msg.obj = expCode;
            Bundle bundle = new Bundle();
            // The receiver must read the same two key strings; they are the only link between this
            // message and a later retry.
            bundle.putString("BAIDU_PUSH_MSG_ID", this.planId);
            bundle.putInt("BAIDU_PUSH_MSG_RETRY_COUNT", this.retryCount);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected final void onResult(final NetResult result, final ResultExpCode expCode, final JSONObject jsonResult)
    {
        if (isSuccess(expCode))
        {
            if (handler != null)
            {
                // No obj or Bundle is attached, so the receiver learns only that isSuccess
                // accepted the result code.
                Message msg = handler.obtainMessage(205);
                handler.sendMessage(msg);
            }
        }
        else
        {
            sendError(expCode);
        }
    }

    @Override
    public final String getAction()
    {
        return "getOpenNotification";
    }

    @Override
    public final void appendParams(final StringBuilder builder)
    {
    }

    @Override
    public final String getParams()
    {
        StringBuilder builder = new StringBuilder();
        // planId
        builder.append("&planId=").append(planId);
        return builder.toString();
    }

}
