/*
 * Downloads one bitmap from a URL given by the caller and posts it to a Handler as message 402.
 * The anonymous listener receives the framework callbacks: success posts the decoded Bitmap and
 * failure posts null, so the receiver must check msg.obj for null.
 */
package com.dangdang.original.network.request;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.BitmapRequest;
import com.dangdang.zframework.network.command.OnCommandListener;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

public class GetBootBitmapRequest extends BitmapRequest {

    Handler handler;

    /**
     * <功能描述> 获取开机图片request
     */
    public GetBootBitmapRequest(Handler handler, String imageUrl) {
        super();
        this.handler = handler;
        this.imageUrl = imageUrl;
        // The listener field is already set at this point, because field initializers run after
        // super() returns and before the rest of the constructor body.
        setOnCommandListener(listener);
    }

    /**
     * buildUrl uses this verbatim as the whole request URL, with no base URL or parameters added.
     */
    private String imageUrl;

    private OnCommandListener<Bitmap> listener = new OnCommandListener<Bitmap>() {

        @Override
        public void onSuccess(Bitmap data, NetResult result) {
            logMessage("url=" + result.url);
            logMessage("code=" + result.code);
            logMessage("data=" + data);

            sendBitmap(data);
        }

        @Override
        public void onFailed(NetResult result) {
            logMessage("url=" + result.url);
            logMessage("code=" + result.code);

            sendBitmap(null);
        }

    };

    private void sendBitmap(Bitmap bitmap) {
        Message msg = Message.obtain();
        msg.what = 402;
        msg.obj = bitmap;
        // handler is used without a null check, so the constructor must receive a non-null
        // Handler.
        handler.sendMessage(msg);
    }

    private void logMessage(String message) {
        LogM.log(getClass().getSimpleName(), message);
    }

    @Override
    public final String buildUrl() {
        return imageUrl;
    }

}
