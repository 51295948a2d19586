/*
 * Handles the order-info outcome: message 1 copies the server's JSON fields into the shared
 * PartnerConfig and the owner, builds the signed order string and starts the pay thread; messages
 * 2, 3 and 4 report failure to the listener.
 */
package com.dangdang.pay.ali;

import android.os.Handler;
import android.os.Message;

import com.dangdang.ddpaysdk.R;
import com.dangdang.zframework.log.LogM;

import org.json.JSONObject;

class BookAlixPayHandle$3 extends Handler {
    final BookAlixPayHandle handle;
    BookAlixPayHandle$3(BookAlixPayHandle handle) {
        this.handle = handle;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                LogM.log("get ali pay info success");
                JSONObject response = (JSONObject) msg.obj;
                // Missing keys become empty strings and go into the order string as they are.
                this.handle.outTradeNo = response.optString("paymentId", "");
                String str1 = response.optString("partnerId", "");
                String str2 = response.optString("publicKey", "");
                String str3 = response.optString("privateKey", "");
                String str4 = response.optString("returnUrl", "");
                String str5 = response.optString("accountName", "");
                // Must be filled before buildOrderParam, which reads the partner id, seller id,
                // notify URL and private key, and before ResultChecker reads the public key from
                // the same shared instance.
                this.handle.partnerConfig.setReturnUrl(str4);
                this.handle.partnerConfig.setPartnerId(str1);
                this.handle.partnerConfig.setPublicKey(str2);
                this.handle.partnerConfig.setPrivateKey(str3);
                this.handle.partnerConfig.setSellerId(str5);
                this.handle.subject = this.handle.activity.getString(R.string.c);
                String orderInfo = this.handle.buildOrderParam();
                Runnable payRunnable = new BookAlixPayHandle$1(this.handle, orderInfo);
                // A separate thread is needed because the pay call blocks; its result returns
                // through payHandler.
                Thread payThread = new Thread(payRunnable);
                payThread.start();
                break;
            }
            case 2:
                LogM.log("get ali pay info fail");
                this.handle.activity.getString(R.string.a);
                this.handle.listener.onResult(false);
                break;
            // Message 3 comes from a network or JSON error; message 4 is a server-reported failure
            // with its text in obj.
            case 3:
                this.handle.activity.getString(R.string.b);
                this.handle.listener.onResult(false);
                break;
            case 4:
                Object message = msg.obj;
                this.handle.listener.onResult(false);
                break;
            default:
                break;
        }
    }
}
