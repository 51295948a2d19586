/*
 * Fetches the ids of all whole media the user has bought, sending lastRequestTime as the only
 * parameter, and reports success only. onResult binds the JSON to a BoughtWholeMediaHolder through
 * parseHolder and posts it as message 221. A network error, a rejected result code, a body that
 * fails to bind or a null handler all end without any message, so a caller must not block waiting
 * for a reply.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.shelf.domain.BoughtWholeMediaHolder;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 获取所有购买的整媒ids
 */
public class GetMyBoughtWholeMediaIdsRequest extends OriginalStringRequest
{
    /**
     * A long written as decimal digits, for example 1500 gives "&lastRequestTime=1500".
     */
    private long lastRequestTime;
    private Handler handler;

    public GetMyBoughtWholeMediaIdsRequest(long lastRequestTime, Handler handler)
    {
        super((byte) 0);
        this.lastRequestTime = lastRequestTime;
        this.handler = handler;
        setShowDialog(false);
        setCharset("utf-8");
    }

    private static BoughtWholeMediaHolder parseHolder(JSONObject json)
    {
        BoughtWholeMediaHolder holder = null;
        try
        {
            // A null input short-circuits to null before fastjson is called; unlike the sibling
            // requests, nothing is logged here.
            holder = json == null ? null : JSON.parseObject(json.toString(), BoughtWholeMediaHolder.class);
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
        // 网络错误时不做处理
    }

    @Override
    protected final void onResult(final NetResult result, final ResultExpCode expCode, final JSONObject jsonResult)
    {
        if (isSuccess(expCode))
        {
            final BoughtWholeMediaHolder boughtHolder = parseHolder(jsonResult);
            // One condition covers both checks, so a body that fails to bind is dropped silently
            // instead of being reported as an error.
            if (handler != null && boughtHolder != null)
            {
                Message msg = handler.obtainMessage(221);
                msg.obj = boughtHolder;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public final String getAction()
    {
        return "getMyBoughtWholeMediaIds";
    }

    @Override
    public final void appendParams(final StringBuilder builder)
    {
    }

    @Override
    public final String getParams()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("&lastRequestTime=").append(lastRequestTime);
        return builder.toString();
    }
}
