/*
 * Requests a page of "bought this book, also bought" titles for one media id and posts the result
 * to a Handler. getParams sends mediaId, start and end. onResult maps a "0" response to a
 * StoreBookListHolder and posts message 306. Every failure, including a network error, posts
 * message 307 with a fixed failure text in msg.obj. The receiver must check msg.what before
 * casting msg.obj, because obj is a holder for 306 and a String for 307.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.store.domain.StoreBookListHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

public class GetBuyAlsoBuyRequest extends OriginalStringRequest {

    private String mediaId;

    private int start;

    private int end;

    private Handler handler;

    /**
     * <功能描述> 买了这本书还买了request
     */
    public GetBuyAlsoBuyRequest(String mediaId, int start, int end, Handler handler) {
        super((byte) 0);
        // Null or empty ids become "", so getParams sends "&mediaId=" instead of the text "null".
        if (TextUtils.isEmpty(mediaId)) {
            mediaId = "";
        }
        this.mediaId = mediaId;
        this.start = start;
        this.end = end;
        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");
    }

    private void logMessage(String message) {
        LogM.log(getClass().getSimpleName(), message);
    }

    @Override
    public final String getAction() {
        return "getBuyAlsoBuy";
    }

    @Override
    public final void appendParams(StringBuilder data) {

    }

    @Override
    protected final void onNetError(NetResult result) {
        logMessage("url=" + result.url);
        logMessage("code=" + result.code);
        // this.result is a field inherited from the base request, not the NetResult parameter,
        // which shadows that name.
        logMessage("expCode=" + this.result);
        sendResult("请求失败", 307);
    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode expCode, JSONObject jsonObject) {
        logMessage("url=" + result.url);
        logMessage("code=" + result.code);
        logMessage("expCode=" + expCode);
        logMessage("jsonObject=" + jsonObject);

        Object data = null;
        int msgWhat = 307;
        if ("0".equals(expCode.statusCode)) {
            // The whole response object, not a sub-field, is mapped onto the holder.
            data = JSONObject.parseObject(jsonObject.toString(), StoreBookListHolder.class);
            msgWhat = 306;
        } else {
            data = "请求失败";
        }
        sendResult(data, msgWhat);
    }

    /**
     * 向前台传递作品列表数据
     */
    private void sendResult(Object data, int msgWhat) {
        Message msg = Message.obtain();
        msg.obj = data;
        msg.what = msgWhat;
        handler.sendMessage(msg);
    }

    @Override
    public final String getParams() {
        StringBuilder dataString = new StringBuilder();
        // Example: mediaId "" with start 0 and end 9 gives "&mediaId=&start=0&end=9".
        dataString.append("&mediaId=").append(this.mediaId);
        dataString.append("&start=").append(this.start);
        dataString.append("&end=").append(this.end);
        return dataString.toString();
    }

}
