/*
 * Requests one page of the user's Priase list with start and end bounds and delivers it to a
 * Handler. onResult binds the body to a StoreCommentListHolder through parseHolder and posts it as
 * message 141. A transport failure, a rejected result code or a body that fails to bind post
 * message 142 with a ResultExpCode. The holder type and the message flow match the reply-list
 * request, but the message numbers differ, so one handler can tell the two apart.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.store.domain.StoreCommentListHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

public class GetMyPriaseListRequest extends OriginalStringRequest
{

    /**
     * Sent unchanged as start and end.
     */
    private int start;
    private int end;
    /**
     * When null, every outcome is discarded.
     */
    private Handler handler;

    public GetMyPriaseListRequest(final int start, final int end, Handler handler)
    {
        super((byte) 0);
        this.start = start;
        this.end = end;
        this.handler = handler;
        setShowDialog(false);
        setCharset("utf-8");
    }

    /**
     * Returns null for a null object and for any exception raised while binding; the JSON is
     * logged only when binding succeeds.
     */
    private static StoreCommentListHolder parseHolder(JSONObject json)
    {
        StoreCommentListHolder holder = null;
        if (json == null)
        {
            return null;
        }
        try
        {
            holder = JSON.parseObject(json.toString(), StoreCommentListHolder.class);
            LogM.log("GetMyPriaseListRequest", json.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            holder = null;
        }

        return holder;
    }

    @Override
    protected final void onNetError(final NetResult result)
    {
        // This code and message are identical to the bind-failure branch, so message 142 does not
        // show which failure occurred.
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
            // Error messages for this request use what=142, unlike the 119 used by the bought-list
            // requests.
            Message msg = handler.obtainMessage(142);
            msg.obj = expCode;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected final void onResult(final NetResult result, final ResultExpCode expCode, final JSONObject jsonResult)
    {
        if (isSuccess(expCode))
        {
            // Parsed even if no handler will receive it.
            final StoreCommentListHolder holder = parseHolder(jsonResult);
            if (handler != null)
            {
                Message msg = null;
                // A null holder after a success code becomes error 142 rather than success 141.
                if (holder == null)
                {
                    msg = handler.obtainMessage(142);
                    ResultExpCode errorMsgExpCode = new ResultExpCode();
                    errorMsgExpCode.errorCode = "9998";
                    errorMsgExpCode.errorMessage = DDOriginalApp.getInstance().getString(R.string.str_toast_no_network);
                    msg.obj = errorMsgExpCode;
                }
                else
                {
                    msg = handler.obtainMessage(141);
                    msg.obj = holder;
                }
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
        return "getMyPriaseList";
    }

    /**
     * Left empty because this request sends its pairs as the POST body (getParams).
     */
    @Override
    public final void appendParams(final StringBuilder builder)
    {
    }

    @Override
    public final String getParams()
    {
        StringBuilder builder = new StringBuilder();

        // start, end
        builder.append("&start=").append(start);
        // Example: start=0, end=14 gives "&start=0&end=14".
        builder.append("&end=").append(end);

        return builder.toString();
    }

}
