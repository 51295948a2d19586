/*
 * Displays a push message's raw payload and reports that it was opened. The payload is parsed as
 * JSON, its "planId" is sent with the push-open request, and each failure (message 206) triggers
 * another request carrying the retry count from the failed one.
 */
package com.dangdang.original.store.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.network.request.GetOpenBaiduNotificationRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgTempShowActivity extends OriginalBaseActivity {

    @Override
    protected final void releaseResources() {

    }

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.push_msg_temp_showview);

        TextView tv = (TextView) findViewById(R.id.tv_content);
        String msg = getIntent().getStringExtra("CUSTOM");
        tv.setText(msg);
        try {
            // If the payload is not JSON or lacks "planId", the exception is printed and nothing
            // is reported, but the raw text stays on screen.
            JSONObject obj = new JSONObject(msg);
            String pushID = obj.getString("planId");
            requestPushOpen(pushID, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 206: // push open request failed, retry a limited number of times
                    if (msg.getData() != null) {
                        Bundle bundle = msg.getData();
                        String msgId = bundle.getString("BAIDU_PUSH_MSG_ID");
                        int retryCount = bundle.getInt("BAIDU_PUSH_MSG_RETRY_COUNT");
                        // The retry count comes back in the failure bundle; retries stop once it
                        // exceeds 4 or the id is empty, so each failure leads to at most one new
                        // request.
                        if (!TextUtils.isEmpty(msgId) && retryCount <= 4) {
                            requestPushOpen(msgId, retryCount);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    final void requestPushOpen(String msgID, int retryCount) {
        GetOpenBaiduNotificationRequest request = new GetOpenBaiduNotificationRequest(msgID, retryCount, handler);
        // The request is tagged with this class's simple name in the shared request queue.
        DDOriginalApp.getApp().getRequestQueueManager().addRequest(request, PushMsgTempShowActivity.class.getSimpleName());
    }
}
