/*
 * Asks the server, through POST, where the barrage comment points lie in one chapter's character
 * range, and sends them to a Handler. The range comes from a BarragePointKey and is sent as a
 * start index plus a length. Every outcome posts one message, 301. Its Bundle holds the request's
 * key and the points list, and the list is null after a failed status or a network error. The
 * handler is used without a null check, so it must not be null.
 */
package com.dangdang.original.network.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.reader.domain.BarragePointKey;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.RequestConstant.HttpMode;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

import java.util.ArrayList;

public class GetBarragePointRequest extends OriginalStringRequest
{

    private BarragePointKey pointKey;

    private Handler handler;

    private String methodName = "queryBarrageCommentPointsForRange";

    public GetBarragePointRequest(BarragePointKey pointKey, Handler handler)
    {
        super((byte) 0);
        this.pointKey = pointKey;
        this.handler = handler;
    }

    @Override
    public String getAction()
    {
        return methodName;
    }

    @Override
    public void appendParams(StringBuilder stringbuilder)
    {
    }

    @Override
    public String getParams()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("&chapterId=").append(pointKey.getChapterId());
        stringbuilder.append("&mediaId=").append(pointKey.getMediaId());
        stringbuilder.append("&characterStartIndex=").append(pointKey.getStartIndex());
        // offsetWords is the length of the range, not its end. For example, start 100 and end 350
        // send characterStartIndex=100 and offsetWords=250.
        stringbuilder.append("&offsetWords=").append(pointKey.getEndIndex() - pointKey.getStartIndex());
        return stringbuilder.toString();
    }

    @Override
    public HttpMode getHttpMode() {
        return HttpMode.POST;
    }

    private void log(String content)
    {
        LogM.log(this.getClass().getSimpleName(), content);
    }

    /**
     * The key goes back along with the points, so the receiver can match the list to the range it
     * asked for. A null points value is how failure is signalled.
     */
    private void sendPoints(ArrayList<Integer> points)
    {
        Message msg = Message.obtain();
        msg.what = 301;
        Bundle data = new Bundle();
        data.putSerializable("msg_bundle_key_pointkey", pointKey);
        data.putSerializable("msg_bundle_key_points", points);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    protected void onNetError(NetResult netResult)
    {
        log("url=" + netResult.url);
        log("code=" + netResult.code);
        sendPoints(null);
    }

    @Override
    protected void onResult(NetResult netResult, ResultExpCode expCode, JSONObject json)
    {
        log("url=" + netResult.url);
        log("code=" + netResult.code);
        log("expCode=" + expCode);
        log("jsonObject=" + json);
        ArrayList<Integer> points = null;
        // Writing "0".equals puts the constant first, so a null statusCode goes to the failure
        // path and does not throw. Any status other than "0" leaves points null.
        if ("0".equals(expCode.statusCode))
        {
            points = (ArrayList<Integer>) JSONObject.parseArray(json.getString("pointList"),Integer.class);
            log("points=" + points);
        }

        sendPoints(points);
    }

}
