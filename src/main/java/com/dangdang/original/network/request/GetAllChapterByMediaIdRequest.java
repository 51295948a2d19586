/*
 * Builds the getAllChapterByMediaId query from mediaId, start and an optional count, with caching
 * off and UTF-8 replies. Both outcomes go through sendResult, which copies all five constructor
 * values into the message data so the caller can match a reply to what it asked for. pickStart and
 * pickCount are never sent to the server; they only travel back in the reply. A network failure
 * becomes error code "9998" with a localized message, in the same shape as a server failure.
 */
package com.dangdang.original.network.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 按位置取一本书的目录：从第 start 章起 count 章（count 为 0 取到最后）。
 * 结果为 what 1，data 中带回 mediaId、start、count、pickStart、pickCount；
 * arg1 为 0 时 obj 是 data 节点 {total, contents:[{volumeId, title, chapterList}]}，否则 obj 是 ResultExpCode。
 */
public class GetAllChapterByMediaIdRequest extends OriginalStringRequest {

    private String mediaId;
    private int start;
    private int count;
    private Handler handler;
    private int pickStart;
    private int pickCount;

    public GetAllChapterByMediaIdRequest(String mediaId, int start, int count, Handler handler, int pickStart, int pickCount) {
        super((byte) 0);
        this.mediaId = mediaId;
        this.start = start;
        this.count = count;
        this.handler = handler;
        this.pickStart = pickStart;
        this.pickCount = pickCount;
        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    public final String getAction() {
        return "getAllChapterByMediaId";
    }

    @Override
    public final void appendParams(StringBuilder sb) {
        sb.append("&mediaId=").append(mediaId);
        sb.append("&start=").append(start);
        // A count of 0 or less leaves the parameter out, e.g. start 5 and count 0 give
        // "&mediaId=…&start=5" only, so the server returns chapters to the end.
        if (count > 0) {
            sb.append("&count=").append(count);
        }
    }

    private void sendResult(int arg1, Object obj) {
        // With no handler the reply is dropped without any other signal.
        if (handler != null) {
            Message msg = handler.obtainMessage(1);
            Bundle data = new Bundle();
            data.putString("mediaId", mediaId);
            data.putInt("start", start);
            data.putInt("count", count);
            data.putInt("pickStart", pickStart);
            data.putInt("pickCount", pickCount);
            msg.setData(data);
            msg.arg1 = arg1;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected final void onNetError(NetResult netResult) {
        ResultExpCode resultExpCode = new ResultExpCode();
        resultExpCode.errorCode = "9998";
        resultExpCode.errorMessage = DDOriginalApp.getApp().getString(R.string.http_card_3);
        sendResult(1, resultExpCode);
    }

    @Override
    protected final void onResult(NetResult netResult, ResultExpCode resultExpCode, JSONObject jsonObject) {
        // A success code is not enough on its own: the data object must also hold a contents
        // array. Otherwise the caller gets arg1 1 with the ResultExpCode, even one that reports
        // success.
        if (isSuccess(resultExpCode) && jsonObject != null && jsonObject.getJSONArray("contents") != null) {
            sendResult(0, jsonObject);
        } else {
            sendResult(1, resultExpCode);
        }
    }
}
