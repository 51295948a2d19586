/*
 * Fetches a page of the user's own book reviews between start and end ("getMyBookViewList") and
 * delivers a StoreCommentListHolder to a Handler. getParams sends the range. onResult checks the
 * status and parses the whole body, then posts 137 with the list or 138 with a ResultExpCode.
 * Parse failures and network errors both carry error code "9998" with the same resource text, so
 * the receiver cannot tell them apart by message.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.store.domain.StoreCommentListHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

public class GetMyBookViewListRequest extends OriginalStringRequest
{
    private Handler  handler;
    private int      start;
    private int      end;

    public GetMyBookViewListRequest(int start, int end, Handler handler)
    {
        super((byte) 0);
        // Passed to the server unchanged, with no range check here.
        this.start = start;
        this.end = end;
        this.handler = handler;

        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    public final String getAction()
    {
        return "getMyBookViewList";
    }

    @Override
    public final String getParams()
    {
        StringBuilder params = new StringBuilder();
        
        // For start 10 and end 19 this yields "&start=10&end=19".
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
            StoreCommentListHolder commentList = parseCommentList(jsonResulte);
            if (handler != null)
            {
                Message msg;
                // A null holder comes from a null body or a fastjson failure. It is reported like
                // a network error: 138 with "9998" and resource text.
                if (commentList == null)
                {
                    msg = handler.obtainMessage(138);
                    
                    ResultExpCode resultExpCodeTmp = new ResultExpCode();
                    resultExpCodeTmp.errorCode = "9998";
                    resultExpCodeTmp.errorMessage = DDOriginalApp.getApp().getString(2131231289);
                    msg.obj = resultExpCodeTmp;
                }
                else
                {
                    msg = handler.obtainMessage(137);
                    msg.obj = commentList;
                }

                handler.sendMessage(msg);
            }
        }
        else
        {
            notifyError(resultExpCode);
        }
    }
    
    private static StoreCommentListHolder parseCommentList(JSONObject jsonResulte)
    {
        StoreCommentListHolder message = null;
        try
        {
            // The null branch gives the same result as the initial value, so a null body returns
            // null without being logged.
            if (jsonResulte == null)
            {
                message = null;
            } else
            {
                message = JSON.parseObject(jsonResulte.toString(), StoreCommentListHolder.class);
                // Logs only after a successful parse. An exception here is printed and the method
                // returns null.
                LogM.logWithTag("GetMyBookViewListRequest", jsonResulte.toString());
            }
          
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return message;
    }

    @Override
    protected final void onNetError(NetResult netResult)
    {
        ResultExpCode resultExpCode = new ResultExpCode();
        
        resultExpCode.errorCode = "9998";
        // Reads a string resource through the application object, so the app instance must exist
        // at this point.
        resultExpCode.errorMessage = DDOriginalApp.getApp().getString(2131231289);
        
        notifyError(resultExpCode);
    }
    
    /**
     * Does nothing when no handler was given, so the request then finishes without any
     * notification.
     */
    private void notifyError(ResultExpCode resultExpCode)
    {
        if (handler != null)
        {
            Message msg = handler.obtainMessage(138);
            msg.obj = resultExpCode;
            handler.sendMessage(msg);
        }
    }
}
