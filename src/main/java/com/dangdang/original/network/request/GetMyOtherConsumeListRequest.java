/*
 * Requests one page of the user's other-consumption records and reports it to a Handler. The
 * constructor keeps start and end, and getParams writes them out. onResult binds the body to an
 * OtherConsumeListHolder through parseHolder and posts it as message 120. A network error, a
 * rejected result code or a failed bind post message 119 carrying a ResultExpCode, and nothing is
 * sent when the handler is null.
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
import com.dangdang.original.personal.domain.OtherConsumeListHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 其他消费列表请求
 */
public class GetMyOtherConsumeListRequest extends OriginalStringRequest
{
    /**
     * Passed through as the start and end parameters without any range check.
     */
    private int start;
    private int end;
    /**
     * Null disables delivery of both results and errors.
     */
    private Handler handler;

    public GetMyOtherConsumeListRequest(final int start, final int end, Handler handler)
    {
        super((byte) 0);
        this.handler = handler;
        this.start = start;
        this.end = end;
        setShowDialog(false);
        setCharset("utf-8");
    }

    /**
     * Converts any fastjson exception into a null return, the same as a null input, so onResult
     * handles a malformed body like a missing one; logging follows a successful bind only.
     */
    private static OtherConsumeListHolder parseHolder(JSONObject json)
    {
        OtherConsumeListHolder holder = null;
        if (json == null)
        {
            return null;
        }
        try
        {
            holder = JSON.parseObject(json.toString(), OtherConsumeListHolder.class);
            LogM.log("GetMyOtherConsumeListRequest", json.toString());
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
        // The same code and text are used when binding fails in onResult, so both cases look
        // identical to the receiver.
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
            // All errors from this class reach the handler as what=119 with the ResultExpCode in
            // obj.
            Message msg = handler.obtainMessage(119);
            msg.obj = expCode;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected final void onResult(final NetResult result, final ResultExpCode expCode, final JSONObject jsonResult)
    {
        if (isSuccess(expCode))
        {
            // Binding happens before the handler null check, so the result may be computed and
            // dropped.
            final OtherConsumeListHolder boughtHolder = parseHolder(jsonResult);
            if (handler != null)
            {
                Message msg = null;
                // Turns a success code with an unbindable body into error 119.
                if (boughtHolder == null)
                {
                    msg = handler.obtainMessage(119);
                    ResultExpCode errorMsgExpCode = new ResultExpCode();
                    errorMsgExpCode.errorCode = "9998";
                    errorMsgExpCode.errorMessage = DDOriginalApp.getInstance().getString(R.string.str_toast_no_network);
                    msg.obj = errorMsgExpCode;
                }
                else
                {
                    msg = handler.obtainMessage(120);
                    msg.obj = boughtHolder;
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
        return "getMyOtherConsumeList";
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
        // Example: start=10, end=19 gives "&start=10&end=19".
        builder.append("&end=").append(end);
        return builder.toString();
    }

}
