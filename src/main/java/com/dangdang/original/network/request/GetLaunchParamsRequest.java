/*
 * Asks the server for launch parameters, sends no query parameters, and reports to a Handler with
 * two message codes. A non-empty "launchParams" string goes out as 219 with the string as obj. A
 * network error, a failed status or an empty value goes out as 220 with no payload, through
 * initListener.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

public class GetLaunchParamsRequest extends OriginalStringRequest
{
    private Handler handler;
    
    public GetLaunchParamsRequest(Handler handler)
    {
        super((byte) 0);
        this.handler = handler;

        setShouldCache(false);
        setCharset("utf-8");
    }
    @Override
    public void appendParams(StringBuilder params) {
    }

    @Override
    public String getAction()
    {
        return "getLaunchParams";
    }
    
    @Override
    protected final void onNetError(NetResult netResult)
    {
        initListener();
    }

    @Override
    protected final void onResult(NetResult netResult,
                                  ResultExpCode resultExpCode, JSONObject jsonResulte)
    {
        if(isSuccess(resultExpCode))
        {
            // On a success status with a null body or no handler, no message is sent at all, not
            // even 220.
            if (handler != null&&jsonResulte!=null)
            {
                String launchParams=jsonResulte.getString("launchParams");
                if(TextUtils.isEmpty(launchParams))
                {
                    initListener();
                }else
                {
                    Message msg = handler.obtainMessage(219);
                    msg.obj=launchParams;
                    handler.sendMessage(msg);
                }
            }
        }
        else
        {
            initListener();
        }
    }
    
    @Override
    public String getParams()
    {
        // Always returns an empty string, so only the action names the call.
        StringBuilder params = new StringBuilder();
    
        return params.toString();
    }
    
    /**
     * The 220 message has no obj, so the receiver learns only that no parameters arrived.
     */
    private void initListener()
    {
        if(handler!=null)
        {
            Message msg = handler.obtainMessage(220);
            handler.sendMessage(msg);
        }
    }
}
