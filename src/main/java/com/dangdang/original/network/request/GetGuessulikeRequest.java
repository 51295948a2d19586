/*
 * Requests a page of recommended books ("getGuessulike") for a caller-given start and end, and
 * delivers a StoreBookListHolder to a Handler. getParams sends the range. onResult checks the
 * status and parses the whole body, then posts 185 with the list or 186 with a ResultExpCode.
 * Network errors also become 186, carrying error code "9998" and a text from the app's string
 * resources.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.store.domain.StoreBookListHolder;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

public class GetGuessulikeRequest extends OriginalStringRequest
{
    private Handler  handler;
    private int      start;
    private int      end;

    public GetGuessulikeRequest(int start, int end, Handler handler)
    {
        super((byte) 0);
        // Both values go to the server unchanged, with no range check here.
        this.start = start;
        this.end = end;
        this.handler = handler;

        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    public final String getAction()
    {
        return "getGuessulike";
    }

    @Override
    public final String getParams()
    {
        StringBuilder params = new StringBuilder();
        
        // For start 0 and end 9 this yields "&start=0&end=9".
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
        if(isSuccess(resultExpCode))
        {
            StoreBookListHolder bookList = parseBookList(jsonResulte);
            if (handler != null)
            {
                Message msg;
                // A body that fails to parse is sent as 186 with "9998" and an empty message,
                // whereas onNetError fills in resource text.
                if (bookList == null)
                {
                    msg = handler.obtainMessage(186);
                    
                    ResultExpCode resultExpCodeTmp = new ResultExpCode();
                    resultExpCodeTmp.errorCode = "9998";
                    resultExpCodeTmp.errorMessage = "";
                    msg.obj = resultExpCodeTmp;
                }
                else
                {
                    msg = handler.obtainMessage(185);
                    msg.obj = bookList;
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
     * Deserializes the whole result object. Exceptions are printed and turned into null.
     */
    private static StoreBookListHolder parseBookList(JSONObject jsonResulte)
    {
        StoreBookListHolder bookList = null;
        try
        {
            if (jsonResulte != null)
            {
                bookList = JSON.parseObject(jsonResulte.toString(), StoreBookListHolder.class);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return bookList;
    }

    @Override
    protected final void onNetError(NetResult netResult)
    {
        ResultExpCode resultExpCode = new ResultExpCode();
        
        resultExpCode.errorCode = "9998";
        // Reads a string resource through the application object, so the app instance must exist
        // when a network error is reported.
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
            Message msg = handler.obtainMessage(186);
            msg.obj = resultExpCode;
            handler.sendMessage(msg);
        }
    }
}
