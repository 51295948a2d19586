/*
 * Posts a new comment attached to a text range of a chapter and reports the outcome to a Handler.
 * getParams builds the POST body from the Barrage, and the server reply is judged by its status
 * code. Both the reply path and the network-error path end in sendResult, which bundles the keys
 * and the barrage back to the caller. The handler must be non-null, because sendResult uses it
 * without a check.
 */
package com.dangdang.original.network.request;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.reader.domain.Barrage;
import com.dangdang.original.reader.domain.BarrageKey;
import com.dangdang.original.reader.domain.BarragePointKey;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.RequestConstant.HttpMode;
import com.dangdang.zframework.network.command.OnCommandListener;

public class AddBarrageRequest extends OriginalStringRequest {

    private BarragePointKey       pointKey;
    private BarrageKey            barrageKey;
    private Handler               handler;
    private Barrage barrage;
    private String                action = "addBarrageComment";

    /**
     * 增加段评
     *
     */
    public AddBarrageRequest(BarragePointKey pointKey, BarrageKey addBarrageKey, Barrage barrage, Handler handler) {
        this.pointKey = pointKey;
        this.barrageKey = addBarrageKey;
        this.barrage = barrage;
        this.handler = handler;
    }

    @Override
    public final HttpMode getHttpMode() {
        return HttpMode.POST;
    }

    @Override
    protected final void onNetError(OnCommandListener.NetResult result) {
        logMessage("url=" + result.url);
        logMessage("code=" + result.code);

        logMessage("AddBarrageRequest  failed");
        sendResult(false);
    }

    @Override
    protected final void onResult(OnCommandListener.NetResult result, ResultExpCode expCode, JSONObject jsonObject) {
        logMessage("url=" + result.url);
        logMessage("code=" + result.code);
        logMessage("expCode=" + expCode);
        logMessage("jsonObject=" + jsonObject);
        boolean addBarrageSuccess;
        // Success is decided by statusCode "0" here instead of the shared isSuccess check. On
        // success the returned custId is written into the same Barrage object that sendResult then
        // bundles, so the caller receives the updated instance.
        if ("0".equals(expCode.statusCode)) {
            logMessage("AddBarrageRequest  success");
            addBarrageSuccess = true;
            barrage.setCustId(jsonObject.getString("custId"));
        } else {
            logMessage("AddBarrageRequest  failed");
            addBarrageSuccess = false;
        }
        sendResult(addBarrageSuccess);
    }

    /**
     * Left empty because every field is sent through getParams.
     */
    @Override
    public final void appendParams(StringBuilder sb) {

    }

    @Override
    public final String getAction() {
        return action;
    }

    @Override
    public final String getParams() {
        StringBuilder params = new StringBuilder();
        params.append("&chapterId=").append(barrage.getChapterId());
        params.append("&mediaId=").append(barrage.getMediaId());
        params.append("&characterStartIndex=").append(barrage.getCharacterStartIndex());
        params.append("&characterEndIndex=").append(barrage.getCharacterEndIndex());
        // Content is Uri-encoded so that spaces, ampersands and non-ASCII text survive in the
        // body; the other values are appended raw.
        params.append("&content=").append(Uri.encode(barrage.getContent()));
        params.append("&isAnonymous=").append(barrage.getIsAnonymous());
        // totalWords is the point key's end index plus one, e.g. an end index of 99 sends 100.
        params.append("&totalWords=").append(pointKey.getEndIndex() + 1);
        return params.toString();
    }

    private void logMessage(String msg) {
        LogM.log(this.getClass().getSimpleName(), msg);
    }

    /**
     * Every outcome uses message code 303, with the Boolean result in obj and the three keys in
     * the data bundle under fixed names. The receiver can only tell success from failure by obj.
     */
    private void sendResult(boolean isSuccess) {
        Message msg = Message.obtain();
        msg.what = 303;
        Bundle bundle = new Bundle();
        bundle.putSerializable("msg_bundle_key_pointkey", pointKey);
        bundle.putSerializable("msg_bundle_key_add_barragekey", barrageKey);
        bundle.putSerializable("msg_bundle_key_add_barrage", barrage);
        msg.setData(bundle);
        msg.obj = isSuccess;
        handler.sendMessage(msg);
    }
}
