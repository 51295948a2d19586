/*
 * Requests the list of users who rewarded the ebook of one sale id, always for the range start=0
 * to end=2, and reports the outcome to a Handler. The base request builds the call from getAction
 * and getParams, then calls onResult or onNetError. When a handler is set, each outcome becomes
 * one message: code 111 with the parsed StoreBookRewardUserListHolder, or code 112 with a
 * ResultExpCode. A body that cannot be parsed despite a success status is reported as code 112
 * with error code "9998", the same code onNetError uses.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.store.domain.StoreBookRewardUserListHolder;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

public class GetEbookRankConsListRequest extends OriginalStringRequest
{
    private Handler  handler;
    private int      start;
    private int      end;
    private String   saleId;

    public GetEbookRankConsListRequest(String saleId, Handler handler)
    {
        super((byte) 0);
        // A null or empty sale id becomes "", so getParams writes "&saleId=" instead of
        // "&saleId=null".
        this.saleId =
                TextUtils.isEmpty(saleId) ? "" : saleId;
        // The window is fixed here and this class has no setter for it, so every request sends
        // start=0 and end=2.
        start = 0;
        end = 2;
        this.handler = handler;

        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    public final String getAction()
    {
        return "getEbookRewardedUsers";
    }

    @Override
    public final String getParams()
    {
        // For sale id "123" this yields "&saleId=123&start=0&end=2".
        StringBuilder params = new StringBuilder();
        
        params.append("&saleId=").append(saleId);
        params.append("&start=").append(start);
        params.append("&end=").append(end);
        
        return params.toString();
    }

    @Override
    public final void appendParams(StringBuilder params)
    {
       
    }

    @Override
    protected final void onResult(NetResult netResult,
                                  ResultExpCode resultExpCode, JSONObject jsonResulte)
    {
        // The body is parsed only when the base-class status check passes; otherwise the server's
        // ResultExpCode is forwarded as it is.
        if(isSuccess(resultExpCode))
        {
            StoreBookRewardUserListHolder rewardedUsers = parseRewardUserList(jsonResulte);
            if (handler != null)
            {
                Message msg;
                // A null holder comes from either a null body or a fastjson failure, and it is
                // sent under the same code 112 as notifyError. The receiver therefore handles a
                // single failure code.
                if (rewardedUsers == null)
                {
                    msg = handler.obtainMessage(112);
                    
                    ResultExpCode resultExpCodeTmp = new ResultExpCode();
                    resultExpCodeTmp.errorCode = "9998";
                    resultExpCodeTmp.errorMessage = "";
                    msg.obj = resultExpCodeTmp;
                }
                else
                {
                    msg = handler.obtainMessage(111);
                    msg.obj = rewardedUsers;
                }

                handler.sendMessage(msg);
            }
        }
        else
        {
            notifyError(resultExpCode);
        }
    }
    
    /**
     * Deserializes the whole result object into the holder. Any exception is printed and
     * swallowed, so the caller gets null instead of an exception.
     */
    private static StoreBookRewardUserListHolder parseRewardUserList(JSONObject jsonResulte)
    {
        StoreBookRewardUserListHolder rewardedUsers = null;
        try
        {
            if (jsonResulte != null)
            {
                rewardedUsers = JSON.parseObject(jsonResulte.toString(), StoreBookRewardUserListHolder.class);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return rewardedUsers;
    }

    @Override
    protected final void onNetError(NetResult netResult)
    {
        ResultExpCode resultExpCode = new ResultExpCode();
        
        resultExpCode.errorCode = "9998";
        resultExpCode.errorMessage = "";
        
        notifyError(resultExpCode);
    }
    
    /**
     * Does nothing when no handler was given, so such a request ends without any notification.
     */
    private void notifyError(ResultExpCode resultExpCode)
    {
        if (handler != null)
        {
            Message msg = handler.obtainMessage(112);
            msg.obj = resultExpCode;
            handler.sendMessage(msg);
        }
    }
}
