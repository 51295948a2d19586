/*
 * Fetches the barrage comments of one chapter at a set of reading points and passes them to a UI
 * Handler. The request is posted with the parameters built in getParams. The outcome arrives in
 * onResult or onNetError, and both end in sendBarrages, which posts message 302. A null list in
 * that message stands for both a transport failure and a non-"0" status. The BarrageKey travels
 * with every message so the receiver can tell which chapter the list belongs to.
 */
package com.dangdang.original.network.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.reader.domain.Barrage;
import com.dangdang.original.reader.domain.BarrageKey;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.RequestConstant.HttpMode;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

import java.util.ArrayList;
import java.util.List;

public class GetBarragesRequest extends OriginalStringRequest {

    /**
     * Returned by getAction as the server action name; nothing else in this class reads or changes
     * it.
     */
    private String action = "queryBarrageCommentListsByPoints";

    private BarrageKey barrageKey;

    private List<Integer> pointList;

    /**
     * Optional paging cursor; when it is null or empty, getParams leaves the parameter out.
     */
    private String lastBarrageCommentId;

    private Handler handler;

    /**
     * <功能描述> 获取弹贴列表Request
     */
    public GetBarragesRequest(BarrageKey barrageKey, List<Integer> pointList, String lastBarrageCommentId, Handler handler) {
        super((byte) 0);
        this.barrageKey = barrageKey;
        this.pointList = pointList;
        this.lastBarrageCommentId = lastBarrageCommentId;
        this.handler = handler;
    }

    /**
     * 向前台传递弹贴数据
     */
    private void sendBarrages(ArrayList<Barrage> barrages) {
        // Message.obtain reuses a pooled message. The key and the list go into a Bundle as
        // Serializables, so barrages must be an ArrayList or null, not any List.
        Message msg = Message.obtain();
        msg.what = 302;
        Bundle bundle = new Bundle();
        bundle.putSerializable("msg_bundle_key_barragekey", barrageKey);
        bundle.putSerializable("msg_bundle_key_barrages", barrages);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private void logMessage(String message) {
        LogM.log(getClass().getSimpleName(), message);
    }

    @Override
    public final String getAction() {
        return action;
    }

    /**
     * Left empty because getParams produces every parameter of this request.
     */
    @Override
    public final void appendParams(StringBuilder data) {

    }

    @Override
    public final String getParams() {
        StringBuilder data = new StringBuilder();
        data.append("&chapterId=").append(barrageKey.getChapterId());
        data.append("&mediaId=").append(barrageKey.getMediaId());
        // List.toString gives the bracketed comma-and-space form. For example, points 3 and 7
        // become "[3, 7]", and with chapterId 5, mediaId 9 and no cursor the whole string is
        // "&chapterId=5&mediaId=9&pointList=[3, 7]&sequenceWay=DESC".
        data.append("&pointList=").append(pointList.toString());

        if (!TextUtils.isEmpty(lastBarrageCommentId)) {
            data.append("&lastBarrageCommentId=").append(lastBarrageCommentId);
        }

        data.append("&sequenceWay=").append("DESC");

        return data.toString();
    }

    @Override
    public final HttpMode getHttpMode() {
        return HttpMode.POST;
    }

    @Override
    protected final void onNetError(NetResult result) {
        logMessage("url=" + result.url);
        logMessage("code=" + result.code);
        sendBarrages(null);
    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode expCode, JSONObject jsonObject) {
        logMessage("url=" + result.url);
        logMessage("code=" + result.code);
        logMessage("expCode=" + expCode);
        logMessage("jsonObject=" + jsonObject);

        ArrayList<Barrage> barrages = null;
        // Only status "0" yields a list. Any other status leaves barrages null, which the receiver
        // sees the same way as a network error.
        if ("0".equals(expCode.statusCode)) {
            String barrageCommentList = jsonObject.getString("barrageCommentList");
            // The string held under barrageCommentList is parsed as an array of Barrage objects;
            // the cast keeps the ArrayList type that the Bundle needs.
            barrages = (ArrayList<Barrage>) JSONObject.parseArray(barrageCommentList, Barrage.class);
            logMessage("points=" + barrages);
        }
        sendBarrages(barrages);
    }

}
