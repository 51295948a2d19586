/*
 * Drives one Alipay payment: pay requests order info, the net module posts the outcome to
 * uiHandler, which fills PartnerConfig, builds the signed order and runs the pay call on a worker
 * thread whose result returns to payHandler. Every outcome ends in the listener, so it must be set
 * before pay. Both handlers bind to the looper of the thread that constructs the object.
 */
package com.dangdang.pay.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.dangdang.pay.DDPayApp;
import com.dangdang.pay.request.AlipayRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class BookAlixPayHandle {
    protected Activity activity;
    PartnerConfig partnerConfig;
    protected OnAlixResultListener listener;
    protected final Handler uiHandler;
    private BookAlixPayHandle$HandleNetModule netModule = new BookAlixPayHandle$HandleNetModule(this);
    private String totalFee;
    private String body = "";
    /**
     * Filled from the server's paymentId and sent as out_trade_no.
     */
    String outTradeNo;
    String subject = "";
    private final int MSG_INFO_SUCCESS = 1;
    private final int MSG_INFO_FAIL = 2;
    private final int MSG_NET_ERROR = 3;
    private final int MSG_PAY_FAIL = 4;

    public BookAlixPayHandle(Activity activity) {
        uiHandler = new BookAlixPayHandle$3(this);
        this.activity = activity;
        if (partnerConfig == null) {
            partnerConfig = PartnerConfig.getInstance();
        }
        body = "示例商品";
    }

    /**
     * Joins quoted key="value" pairs in a fixed order, signs that exact text with the private key,
     * URL-encodes the signature and appends sign and sign_type; changing any pair after signing
     * would no longer match the signature.
     */
    final String buildOrderParam() {
        String orderInfo = "partner=\"" + partnerConfig.getPartnerId() + "\"";
        String str = partnerConfig.getSellerId();
        orderInfo = (orderInfo + "&") + "seller_id=\"" + str + "\"";
        orderInfo = (orderInfo + "&") + "out_trade_no=\"" + outTradeNo + "\"";
        orderInfo = (orderInfo + "&") + "subject=\"" + subject + "\"";
        orderInfo = (orderInfo + "&") + "body=\"" + body + "\"";
        orderInfo = (orderInfo + "&") + "total_fee=\"" + totalFee + "\"";
        orderInfo = (orderInfo + "&") + "notify_url=\"" + partnerConfig.getReturnUrl() + "\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";
        str = SignUtils.sign(orderInfo, partnerConfig.getPrivateKey());
        try {
            // If UTF-8 encoding fails, the unencoded signature is used.
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return orderInfo + "&sign=\"" + str + "\"&sign_type=\"RSA\"";
    }

    public final void setAlixResultListener(OnAlixResultListener alixListener) {
        this.listener = alixListener;
    }

    protected final void sendPayFailMessage(String errorMsg) {
        Message msg = uiHandler.obtainMessage(4);
        msg.obj = errorMsg;
        uiHandler.sendMessage(msg);
    }

    public final void pay(String paymentId, String title, String info, String price) {
        // Kept for total_fee, which is only read once the server reply arrives and the order
        // string is built.
        totalFee = price;
        AlipayRequest request = new AlipayRequest(netModule);
        request.setAlipayParams(paymentId, title, info);
        DDPayApp.getInstance().sendRequest(request, "ali");
    }

    protected final void sendInfoMessage(JSONObject response) {
        // Sends the data object as message 1, which starts the signing and pay step.
        if (uiHandler != null) {
            Message msg = uiHandler.obtainMessage(1);
            msg.obj = response;
            uiHandler.sendMessage(msg);
        }
    }

    Handler payHandler = new BookAlixPayHandle$2(this);

    public interface OnAlixResultListener {
        void onResult(boolean result);
    }
}
