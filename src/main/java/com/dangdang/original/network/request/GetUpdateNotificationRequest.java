/*
 * Calls the getUpdateNotification action with a user id, a channel id and two fixed integers, and
 * tells the Handler given at construction whether it succeeded. On success only a bare what 195 is
 * posted and the reply body is not read. Transport and server failures post what 196 with a
 * ResultExpCode.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 获得是否有推送信息
 */

public class GetUpdateNotificationRequest extends OriginalStringRequest {

    /**
     * Fixed value sent as appId; no constructor or setter changes it.
     */
    private int appId = 2;
    
    private String extUserId;
    private String extChannelId;
    /**
     * Fixed value sent as deviceTypeNo, the same for every instance.
     */
    private int deviceTypeNo = 3;
    
    private Handler handler;
    
    public GetUpdateNotificationRequest(String extUserId, String extChannelId, Handler handler) {
        super((byte) 0);
        this.extChannelId = extChannelId;
        this.extUserId = extUserId;
        
        this.handler = handler;
        
        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    public final String getAction() {
        return "getUpdateNotification";
    }

    @Override
    public final String getParams() {
        
        StringBuilder  sb = new StringBuilder();
        // Example: extUserId "u" and extChannelId "c" give
        // "&appId=2&extUserId=u&extChannelId=c&deviceTypeNo=3"; a null id is written as "null".
        sb.append("&appId=").append(appId);
        sb.append("&extUserId=").append(extUserId);
        sb.append("&extChannelId=").append(extChannelId);
        sb.append("&deviceTypeNo=").append(deviceTypeNo);
        return sb.toString();
    }

    @Override
    public final void appendParams(StringBuilder sb) {
        
    }
    private void sendUpdateNotificationError(ResultExpCode resultExpCode) {
        if (handler != null) {
            Message message = handler
                    .obtainMessage(196);
            message.obj = resultExpCode;
            handler.sendMessage(message);
        }
    }
    @Override
    protected final void onNetError(NetResult result) {

        // A transport failure has no server error, so a local one with code "9998" and the
        // http_card_3 text is posted under 196.
        ResultExpCode resultExpCode = new ResultExpCode();
        resultExpCode.errorCode = "9998";
        resultExpCode.errorMessage = DDOriginalApp.getApp()
                .getString(R.string.http_card_3);

        sendUpdateNotificationError(resultExpCode);

    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode resultExpCode,
            JSONObject jsonObject) {

        if (isSuccess(resultExpCode)) {
            if (handler != null) {
                Message message;
                // The success message has no obj, so receivers learn only that the call succeeded.
                message = handler
                        .obtainMessage(195);
                handler.sendMessage(message);
            }
        } else {
            // The server's own ResultExpCode is forwarded unchanged.
            sendUpdateNotificationError(resultExpCode);
        }

    }

}
