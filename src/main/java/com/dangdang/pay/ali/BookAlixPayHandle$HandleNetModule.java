/*
 * Receives the order-info request outcome and turns it into uiHandler messages: network failures
 * and unparsable JSON send 3, a nonzero status code sends 4 with the status message or 2 when that
 * message is empty, and code 0 sends 1 with the data object.
 */
package com.dangdang.pay.ali;

import com.dangdang.zframework.network.command.OnCommandListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BookAlixPayHandle$HandleNetModule implements OnCommandListener {
    final BookAlixPayHandle handle;
    public BookAlixPayHandle$HandleNetModule(BookAlixPayHandle handle) {
        this.handle = handle;
    }

    @Override
    public final void onFailed(OnCommandListener.NetResult netResult) {
        this.handle.uiHandler.sendEmptyMessage(3);
    }

    @Override
    public final void onSuccess(Object obj, OnCommandListener.NetResult netResult) {

        String response = (String) obj;
        try {
            JSONObject o = new JSONObject(response);
            // A missing "status" or "data" object throws JSONException and is treated like a
            // network error.
            if (o.getJSONObject("status").optInt("code") != 0) {
                String err = o.getJSONObject("status").optString("message", "");
                if ((err != null) && (!"".equals(err))) {
                    this.handle.sendPayFailMessage(err);
                } else {
                    this.handle.uiHandler.sendEmptyMessage(2);
                }

                return;
            }
            this.handle.sendInfoMessage(o.getJSONObject("data"));
        } catch (JSONException e) {
            this.handle.uiHandler.sendEmptyMessage(3);
        }
    }
}
