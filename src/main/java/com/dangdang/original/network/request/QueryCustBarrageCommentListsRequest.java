/*
 * Loads a page of one-key reward barrage comments and hands it to a Handler. The constructor turns
 * slideWay into a downward flag, getParams sends slideWay and the last comment id as parameters,
 * and onResult maps the whole response into a BarrageCommentHolder. A parsed holder goes out as
 * what 120 with downward in arg1. Network errors, a failed status and parse failures all go out as
 * what 119 with a ResultExpCode.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.personal.domain.BarrageCommentHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 一键打赏的弹幕效果请求消息
 */
public class QueryCustBarrageCommentListsRequest extends OriginalStringRequest
{
    private Handler handler;
    /**
     * 1 only when slideWay is exactly "DOWN", otherwise 0; echoed back in arg1 of the success
     * message.
     */
    private int downward;
    private String lastCommentId;
    private String slideWay; // 滚动方向，如 DOWN

    public QueryCustBarrageCommentListsRequest(String slideWay, String lastCommentId, Handler handler)
    {
        super((byte) 0);
        this.handler = handler;
        this.slideWay = slideWay;
        if("DOWN".equals(this.slideWay))
        {
            downward = 1;
        }
        this.lastCommentId = lastCommentId;
        // 关闭基类请求错误处理
        setHandleError(false);
        // 设置编码
        setCharset("utf-8");
    }

    @Override
    public String getAction()
    {
        return "queryCustBarrageCommentLists";
    }

    /**
     * 某些参数需要非dd自定义的方式拼接到URL之中
     */
    @Override
    public void appendParams(StringBuilder builder)
    {
    }

    /**
     * 填充extra参数
     */
    @Override
    public String getParams()
    {
        StringBuilder builder = new StringBuilder();

        // Values are appended without encoding: ("DOWN", "c1") yields
        // &slideWay=DOWN&lastBarrageCommentId=c1, and a null argument becomes the text null.
        builder.append("&slideWay=").append(slideWay);
        builder.append("&lastBarrageCommentId=").append(lastCommentId);

        return builder.toString();
    }

    @Override
    protected void onNetError(NetResult netResult)
    {
        ResultExpCode resultExpCode = new ResultExpCode();
        resultExpCode.errorCode = "9998";
        resultExpCode.errorMessage = DDOriginalApp.getApp().getString(2131231289);
        sendError(resultExpCode);
    }

    @Override
    protected void onResult(NetResult netResult, ResultExpCode resultExpCode, JSONObject jsonObject)
    {
        if (isSuccess(resultExpCode))
        {
            // 解析一键打赏弹幕列表
            BarrageCommentHolder parseResult = parseHolder(jsonObject);
            if (handler != null)
            {
                Message msg;
                // Here a parse failure carries the same resource message as a network error, not
                // an empty message.
                if (parseResult == null)
                {
                    //处理成功，但是解析失败的情况
                    msg = handler.obtainMessage(119);
                    ResultExpCode exp = new ResultExpCode();
                    exp.errorCode = "9998";
                    exp.errorMessage = DDOriginalApp.getApp().getString(2131231289);
                    msg.obj = exp;
                }
                else
                {
                    msg = handler.obtainMessage(120);
                    msg.obj = parseResult;
                    msg.arg1 = downward;
                }
                handler.sendMessage(msg);
            }
        }
        else
        {
            sendError(resultExpCode);
        }
    }

    /**
     * Maps the entire response object, not a sub-key, onto BarrageCommentHolder. The log line runs
     * only after a successful mapping, and any exception gives null.
     */
    private static BarrageCommentHolder parseHolder(JSONObject object)
    {
        BarrageCommentHolder result = null;
        if (object != null)
        {
            try
            {
                result = JSON.parseObject(object.toString(), BarrageCommentHolder.class);
                LogM.log("QueryCustBarrageCommentListsRequest", object.toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result = null;
            }
        }
        return result;
    }
    
    /**
     * Shared failure path: posts what 119 with the code, or nothing when handler is null.
     */
    private void sendError(ResultExpCode resultCode)
    {
        if (handler != null)
        {
            Message msg = handler.obtainMessage(119);
            msg.obj = resultCode;
            handler.sendMessage(msg);
        }
    }
}
