/*
 * Submits a single reward of a given amount for a sale and reports the outcome to a Handler.
 * getParams sends saleId and the amount as cons. On a successful status onResult posts what 133
 * carrying the amount, while network errors and failed statuses post what 134 with a
 * ResultExpCode. The response body itself is never read.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 单次提交打赏
 */
public class RewardRequest extends OriginalStringRequest
{
    private String saleId;
    private long amount;
    private Handler handler;

    public RewardRequest(String saleId, long amount, Handler handler)
    {
        super((byte) 0);
        // A null or empty saleId is sent as an empty value rather than the text null.
        this.saleId = TextUtils.isEmpty(saleId) ? "" : saleId;
        this.amount = amount;
        this.handler = handler;
        // 关闭基类请求错误处理
        setHandleError(false);
        // 设置编码
        setCharset("utf-8");
    }

    @Override
    public String getAction()
    {
        return "reward";
    }

    /**
     * 某些参数需要非dd自定义的方式拼接到URL之中
     */
    @Override
    public void appendParams(StringBuilder builder)
    {
    }

    /**
     * 填充extra参数
     */
    @Override
    public String getParams()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("&saleId=").append(saleId);
        // For saleId "s1" and amount 50 the parameters are &saleId=s1&cons=50.
        builder.append("&cons=").append(amount);

        return builder.toString();
    }

    @Override
    protected void onNetError(NetResult netResult)
    {
        ResultExpCode resultExpCode = new ResultExpCode();
        resultExpCode.errorCode = "9998";
        resultExpCode.errorMessage = DDOriginalApp.getApp().getString(2131231289);
        sendError(resultExpCode);
    }

    @Override
    protected void onResult(NetResult netResult, ResultExpCode resultExpCode, JSONObject jsonObject)
    {
        if (isSuccess(resultExpCode))
        {
            if (handler != null)
            {
                Message msg = handler.obtainMessage(133);
                // The requested amount is boxed to a Long, so the receiver reads msg.obj as a Long
                // echoing its own input, not a value from the server.
                msg.obj = amount;
                handler.sendMessage(msg);
            }
        }
        else
        {
            sendError(resultExpCode);
        }
    }

    /**
     * Posts what 134 with the code; nothing is sent when handler is null.
     */
    private void sendError(ResultExpCode resultCode)
    {
        if (handler != null)
        {
            Message msg = handler.obtainMessage(134);
            msg.obj = resultCode;
            handler.sendMessage(msg);
        }
    }
}
