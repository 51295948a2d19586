/*
 * Queries one page of the wallet's expiring-recharge records and delivers the mapped WalletHolder
 * to a Handler. getParams sends the sequence direction and the id of the last item already held,
 * and onResult checks the status and maps the full response. The caller receives what 120 with the
 * holder, or what 119 with a ResultExpCode for network errors, a failed status or an unparsable
 * body.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.personal.domain.WalletHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

public class RechargeExpireQueryRequest extends OriginalStringRequest
{
    private Handler handler;
    /**
     * Both paging inputs are stored as given; a null value is later sent as the text null.
     */
    private String sequenceWay;
    private String lastAttachItemId;

    public RechargeExpireQueryRequest(String sequenceWay, String lastAttachItemId, Handler mHandler)
    {
        super((byte) 0);
        this.sequenceWay = sequenceWay;
        this.lastAttachItemId = lastAttachItemId;
        this.handler = mHandler;
    }

    @Override
    public String getAction()
    {
        return "rechargeExpireQuery";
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
        // For sequenceWay "s" and id "a9" this gives &sequenceWay=s&lastAttachItemId=a9, appended
        // without URL encoding.
        builder.append("&sequenceWay=").append(sequenceWay);
        builder.append("&lastAttachItemId=").append(lastAttachItemId);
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
            // 解析钱包数据
            WalletHolder parseResult = parseHolder(jsonObject);
            if (handler != null)
            {
                Message msg;
                if (parseResult == null)
                {
                    // 处理成功，但是解析失败的情况
                    msg = handler.obtainMessage(119);
                    ResultExpCode exp = new ResultExpCode();
                    exp.errorCode = "9998";
                    exp.errorMessage = DDOriginalApp.getApp().getString(2131231289);
                    msg.obj = exp;
                }
                else
                {
                    msg = handler.obtainMessage(120);
                    msg.obj = parseResult;
                }
                handler.sendMessage(msg);
            }
        }
        else
        {
            sendError(resultExpCode);
        }
    }

    /**
     * Maps the whole response onto WalletHolder and logs it only after mapping succeeds; null
     * input or any exception returns null, which onResult turns into what 119.
     */
    private static WalletHolder parseHolder(JSONObject object)
    {
        WalletHolder result = null;
        if (object != null)
        {
            try
            {
                result = JSON.parseObject(object.toString(), WalletHolder.class);
                LogM.log("RechargeExpireQueryRequest", object.toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result = null;
            }
        }
        return result;
    }
    
    /**
     * Posts what 119 with the code; a null handler drops it.
     */
    private void sendError(ResultExpCode resultCode)
    {
        if (handler != null)
        {
            Message msg = handler.obtainMessage(119);
            msg.obj = resultCode;
            handler.sendMessage(msg);
        }
    }
}
