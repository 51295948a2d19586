/*
 * Requests a list for a book code within start and end bounds and posts the outcome to a Handler.
 * parseHolder binds the JSON to a StoreRewardConsTopListHolder, and onResult sends it as message
 * 117. A transport failure, a rejected result code or a body that fails to bind each send message
 * 118 with a ResultExpCode. No message is posted when the handler is null.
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
import com.dangdang.original.store.domain.StoreRewardConsTopListHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

public class GetRankConsToBookListRequest extends OriginalStringRequest
{
    /**
     * Holds the constructor's bookCode argument and is sent under the parameter name code.
     */
    private String code;
    private int start;
    private int end;

    /**
     * Null means outcomes are silently dropped.
     */
    private Handler handler;

    public GetRankConsToBookListRequest(String bookCode, int start, int end, Handler handler)
    {
        super((byte) 0);
        this.code = bookCode;
        this.start = start;
        this.end = end;
        this.handler = handler;
        setShowDialog(false);
        setCharset("utf-8");
    }

    private static StoreRewardConsTopListHolder parseHolder(JSONObject json)
    {
        StoreRewardConsTopListHolder holder = null;
        if (json == null)
        {
            return null;
        }
        try
        {
            // Logging comes before binding here, so even a body fastjson rejects is logged before
            // null is returned.
            LogM.log("GetRankConsToBookListRequest", json.toString());
            holder = JSON.parseObject(json.toString(), StoreRewardConsTopListHolder.class);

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
        // Uses the same code and text as the bind-failure branch, so the receiver cannot tell them
        // apart.
        ResultExpCode expCode = new ResultExpCode();
        expCode.errorCode = "9998";
        expCode.errorMessage = DDOriginalApp.getInstance().getString(R.string.str_toast_no_network);
        sendError(expCode);
    }

    /**
     * Shared by onNetError and the rejected-code branch of onResult, both reported as what=118
     * with the ResultExpCode in obj.
     */
    private void sendError(ResultExpCode expCode)
    {
        if (handler != null)
        {
            Message msg = handler.obtainMessage(118);
            msg.obj = expCode;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected final void onResult(final NetResult result, final ResultExpCode expCode, final JSONObject jsonResult)
    {
        if (isSuccess(expCode))
        {
            // Built before the handler check, so with a null handler the parse is wasted.
            final StoreRewardConsTopListHolder rewardConsRankListHolder = parseHolder(jsonResult);
            if (handler != null)
            {
                Message msg = null;
                // A success code whose body fails to bind is downgraded to error 118 instead of
                // success 117.
                if (rewardConsRankListHolder == null)
                {
                    msg = handler.obtainMessage(118);
                    ResultExpCode errorMsgExpCode = new ResultExpCode();
                    errorMsgExpCode.errorCode = "9998";
                    errorMsgExpCode.errorMessage = DDOriginalApp.getInstance().getString(R.string.str_toast_no_network);
                    msg.obj = errorMsgExpCode;
                }
                else
                {
                    msg = handler.obtainMessage(117);
                    msg.obj = rewardConsRankListHolder;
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
        return "rankConsToBookList";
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
        // code
        builder.append("&code=").append(code);
        // start
        builder.append("&start=").append(start);
        // end
        builder.append("&end=").append(end);
        // Example: bookCode="b1", start=0, end=9 gives "&code=b1&start=0&end=9"; a null code would
        // appear as "code=null".
        return builder.toString();
    }

}
