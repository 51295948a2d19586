/*
 * Asks the getTimeFreeInfo action about one mediaId and posts the answer to the Handler given at
 * construction. A status of 0 posts what 217 with the reply's isTimeFree and lastIndexOrder
 * integers in arg1 and arg2. Any other status posts 218 with the ResultExpCode, and a transport
 * failure posts 218 with no payload.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;
import com.dangdang.zframework.utils.StringUtil;

/**
 * 查询书籍是否为限时免费
 * 
 */
public class GetTimeFreeInfoRequest extends OriginalStringRequest {

    private Handler handler;
    private String mediaId;

    public GetTimeFreeInfoRequest(String mediaId, Handler handler) {
        super((byte) 0);
        this.mediaId = mediaId;
        this.handler = handler;
    }

    @Override
    public final void appendParams(StringBuilder sb) {
        sb.append("&mediaId=").append(mediaId);
    }

    @Override
    public final String getAction() {
        return "getTimeFreeInfo";
    }

    @Override
    protected final void onNetError(NetResult result) {
        // The handler is used with no null check, so it must be non-null; this message carries no
        // obj, unlike a 218 sent from onResult.
        Message message = new Message();
        message.what = 218;
        handler.sendMessage(message);
    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode resultExpCode, JSONObject jsonObject) {
        Message message = new Message();
        // The status text is parsed with -1 passed as the default; only a value of 0 takes the
        // success branch.
        int statusCode = StringUtil.parseInt(resultExpCode.statusCode, -1);
        if (statusCode == 0) {
            message.what = 217;
            // fastjson getIntValue gives 0 for an absent key, so a missing field reads as 0 in
            // arg1 or arg2.
            message.arg1 = jsonObject.getIntValue("isTimeFree");
            message.arg2 = jsonObject.getIntValue("lastIndexOrder");
        } else {
            message.what = 218;
            message.obj = resultExpCode;
        }
        handler.sendMessage(message);
    }

}
