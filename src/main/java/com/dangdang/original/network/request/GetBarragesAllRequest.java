/*
 * Loads the barrage comments for a character range of one chapter through POST, paging from an
 * optional last-comment id in the slideWay direction. getParams sends the range as a start index
 * plus a length. Status "0" posts 304 with the parsed list of Barrage in obj. Any other status or
 * a network failure posts 305 with obj null. sendBarrages uses the handler without a null check,
 * so the handler must not be null.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.reader.domain.Barrage;
import com.dangdang.original.reader.domain.IndexRange;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.RequestConstant.HttpMode;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

import java.util.ArrayList;

public class GetBarragesAllRequest extends OriginalStringRequest
{

    private IndexRange range;
    private String slideWay;
    private String mediaId;
    private String chapterId;
    private String lastBarrageId;
    private Handler handler;
    private String methodName = "queryNewBarrageCommentListsForRange";

    public GetBarragesAllRequest(String mediaId, String chapterId, IndexRange range, String lastBarrageId,
            String slideWay, Handler handler)
    {
        super((byte) 0);
        this.mediaId = mediaId;
        this.chapterId = chapterId;
        this.range = range;
        this.lastBarrageId = lastBarrageId;
        this.slideWay = slideWay;
        this.handler = handler;
    }

    @Override
    public String getAction()
    {
        return methodName;
    }

    @Override
    public String getParams()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("&mediaId=").append(mediaId);
        stringbuilder.append("&chapterId=").append(chapterId);
        stringbuilder.append("&characterStartIndex=").append(range.getStartIndex());
        // The range is sent as a start and a length. For example, a range from 0 to 500 sends
        // characterStartIndex=0 and offsetWords=500.
        stringbuilder.append("&offsetWords=").append(range.getEndIndex() - range.getStartIndex());
        // lastBarrageCommentId is left out when the id is null or empty, as on the first page.
        // slideWay is always sent, and a null value becomes the text "null".
        if (!TextUtils.isEmpty(lastBarrageId))
        {
            stringbuilder.append("&lastBarrageCommentId=").append(lastBarrageId);
        }
        stringbuilder.append("&slideWay=").append(slideWay);
        return stringbuilder.toString();
    }

    @Override
    public void appendParams(StringBuilder stringbuilder)
    {
    }

    @Override
    public HttpMode getHttpMode()
    {
        return HttpMode.POST;
    }

    private void log(String content)
    {
        LogM.log(this.getClass().getSimpleName(), content);
    }

    /**
     * The message code alone tells success from failure, and obj holds only the list, never a
     * ResultExpCode.
     */
    private void sendBarrages(ArrayList<Barrage> barrages, int whatId)
    {
        Message msg = Message.obtain();
        msg.what = whatId;
        msg.obj = barrages;
        handler.sendMessage(msg);
    }

    @Override
    protected void onNetError(NetResult netResult)
    {
        log("url=" + netResult.url);
        log("code=" + netResult.code);
        sendBarrages(null, 305);
    }

    @Override
    protected void onResult(NetResult netResult, ResultExpCode expCode, JSONObject json)
    {
        log("url=" + netResult.url);
        log("code=" + netResult.code);
        log("expCode=" + expCode);
        log("jsonObject=" + json);
        ArrayList<Barrage> barrages = null;
        // The default is 305, so a null or non-"0" status falls to failure without any further
        // check.
        int whatId = 305;
        if ("0".equals(expCode.statusCode))
        {
            // If the status is "0" but barrageCommentList is missing, fastjson's parseArray on
            // null text returns null. The reply is still 304, with a null list.
            barrages = (ArrayList<Barrage>) JSONObject.parseArray(json.getString("barrageCommentList"),Barrage.class);
            log("barrages=" + barrages);
            whatId = 304;
        }

        sendBarrages(barrages, whatId);
    }

}
