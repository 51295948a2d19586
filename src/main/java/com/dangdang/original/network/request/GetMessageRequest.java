/*
 * Fetches a page of the user's messages between start and end ("getMessage") and delivers a
 * MessageHolder to a Handler. getParams sends the range. onResult checks the status and parses the
 * whole body, then posts 120 with the holder or 119 with a ResultExpCode. Network errors also
 * become 119, carrying error code "9998" and a text from the app's string resources.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.personal.domain.MessageHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

public class GetMessageRequest extends OriginalStringRequest
{
    /**
     * Passed to the server unchanged, with no check that start is less than or equal to end.
     */
    private int start;
    private int end;

    private Handler handler;

    public GetMessageRequest( int start, int end, Handler handler)
    {
        super((byte) 0);
        this.start = start;
        this.end = end;

        this.handler = handler;

        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    public String getAction()
    {
        return "getMessage";
    }

    @Override
    public String getParams()
    {
        StringBuilder params = new StringBuilder();

        // For start 0 and end 19 this yields "&start=0&end=19".
        params.append("&start=").append(start).append("&end=").append(end);

        return params.toString();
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
            MessageHolder messageHolder = parseMessageHolder(jsonResulte);
            
            if (handler != null)
            {
                Message msg;
                // A body that fails to parse is sent as 119 with "9998" and an empty message,
                // while network errors carry resource text.
                if (messageHolder == null)
                {
                    msg = handler.obtainMessage(119);
                    
                    ResultExpCode resultExpCodeTmp = new ResultExpCode();
                    resultExpCodeTmp.errorCode = "9998";
                    resultExpCodeTmp.errorMessage = "";
                    msg.obj = resultExpCodeTmp;
                }
                else
                {
                    msg = handler.obtainMessage(120);
                    msg.obj = messageHolder;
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
     * Parses the whole result object, then logs it. An exception skips the log, is printed, and
     * leaves the result null.
     */
    private static MessageHolder parseMessageHolder(JSONObject jsonResulte)
    {
        MessageHolder messageHolder = null;
        try
        {
            if (jsonResulte != null)
            {
                messageHolder = JSON.parseObject(jsonResulte.toString(), MessageHolder.class);
                LogM.logWithTag("GetMessageRequest", jsonResulte.toString());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return messageHolder;
    }

    @Override
    protected void onNetError(NetResult result)
    {
        ResultExpCode resultExpCode = new ResultExpCode();
        
        resultExpCode.errorCode = "9998";
        // Reads a string resource through the application object.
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
            Message msg = handler.obtainMessage(119);
            msg.obj = resultExpCode;
            handler.sendMessage(msg);
        }
    }
}
