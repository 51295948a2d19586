// Stand-in for FrontiaPushMessageReceiver of the Baidu Frontia push SDK (its jar is not on Maven
// Central). There is no push service here; a broadcast with the push service's bind-result,
// message or notification-click action reaches the matching callback. A bind result carries
// "method" = "method_bind", "error_msg" (the error code) and "content": the UTF-8 bytes of
// {"request_id":..,"response_params":{"appid":..,"user_id":..,"channel_id":..}}.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Dispatches only three broadcasts to the subclass: messages, notification clicks, and RECEIVE
 * broadcasts whose "method" is "method_bind". A RECEIVE broadcast with any other method is
 * dropped, so onUnbind, onSetTags, onDelTags and onListTags are never called here. A bind result
 * with no "error_msg" reports 0, and any field missing from its content is passed as null.
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {
    private static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    private static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    private static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
    private static final String EXTRA_MESSAGE = "message_string";
    private static final String EXTRA_CUSTOM_CONTENT = "extra_extra_custom_content";
    private static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
    private static final String EXTRA_NOTIFICATION_CONTENT = "notification_content";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        } else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra(EXTRA_NOTIFICATION_TITLE),
                    intent.getStringExtra(EXTRA_NOTIFICATION_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        } else if (ACTION_RECEIVE.equals(action) && "method_bind".equals(intent.getStringExtra("method"))) {
            byte[] content = intent.getByteArrayExtra("content");
            String appId = null, userId = null, channelId = null, requestId = null;
            try {
                JSONObject json = new JSONObject(content == null ? "{}" : new String(content, StandardCharsets.UTF_8));
                JSONObject params = json.optJSONObject("response_params");
                requestId = json.optString("request_id", null);
                if (params != null) {
                    appId = params.optString("appid", null);
                    userId = params.optString("user_id", null);
                    channelId = params.optString("channel_id", null);
                }
            } catch (JSONException e) {
                // a bind result without readable content still reports its error code
            }
            onBind(context, intent.getIntExtra("error_msg", 0), appId, userId, channelId, requestId);
        }
    }

    public abstract void onBind(Context context, int errorCode, String appId, String userId, String channelId,
            String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
            String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
            String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
            String customContentString);
}
