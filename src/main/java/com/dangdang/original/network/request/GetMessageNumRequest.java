/*
 * Fetches the user's message counts ("getMessageNum") and delivers a MessageNum to a Handler.
 * onResult checks the status and parses the whole body. A parsed object goes out as 232. A failed
 * status, a parse failure or a network error goes out as 231 with a ResultExpCode. Network errors
 * carry error code "9998" and a text from the app's string resources.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.personal.domain.MessageNum;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

public class GetMessageNumRequest extends OriginalStringRequest
{
 
    private Handler handler;

    public GetMessageNumRequest( Handler handler)
    {
        super((byte) 0);

        this.handler = handler;

        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    public String getAction()
    {
        return "getMessageNum";
    }

    @Override
    public void appendParams(StringBuilder params)
    {
        
    }

    @Override
    protected void onResult(NetResult result, ResultExpCode resultExpCode,
                            JSONObject jsonResulte)
    {
        if(isSuccess(resultExpCode))
        {
            MessageNum messageNum = parseMessageNum(jsonResulte);
            
            if (handler != null)
            {
                Message msg;
                // A body that fails to parse is sent as 231 with "9998" and an empty message,
                // unlike onNetError, which fills in resource text.
                if (messageNum == null)
                {
                    msg = handler.obtainMessage(231);
                    
                    ResultExpCode resultExpCodeTmp = new ResultExpCode();
                    resultExpCodeTmp.errorCode = "9998";
                    resultExpCodeTmp.errorMessage = "";
                    msg.obj = resultExpCodeTmp;
                }
                else
                {
                    msg = handler.obtainMessage(232);
                    msg.obj = messageNum;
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
     * Parses the whole result object, then logs the raw JSON. The log comes after parsing, so a
     * parse exception skips it. Exceptions are printed and turned into null.
     */
    private static MessageNum parseMessageNum(JSONObject jsonResulte)
    {
        MessageNum message = null;
        try
        {
            if (jsonResulte != null)
            {
                message = JSON.parseObject(jsonResulte.toString(), MessageNum.class);
                LogM.logWithTag("GetMessageNumRequest", jsonResulte.toString());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return message;
    }

    @Override
    protected void onNetError(NetResult result)
    {
        ResultExpCode resultExpCode = new ResultExpCode();
        
        resultExpCode.errorCode = "9998";
        // Reads a string resource through the application object, so the app instance must exist
        // at this point.
        resultExpCode.errorMessage = DDOriginalApp.getApp().getString(2131231289);
        
        notifyError(resultExpCode);
    }
    
    /**
     * Does nothing when no handler was given.
     */
    private void notifyError(ResultExpCode resultExpCode)
    {
        if (handler != null)
        {
            Message msg = handler.obtainMessage(231);
            msg.obj = resultExpCode;
            handler.sendMessage(msg);
        }
    }
}
