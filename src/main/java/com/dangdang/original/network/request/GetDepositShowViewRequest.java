/*
 * Fetches the deposit options for one payment method and posts them to a Handler. When the status
 * is "0", onResult turns each element of activityInfos into a DepositActivityInfo and posts the
 * list as message 129. Any other status posts 130 with the server's error message, and a network
 * error posts 130 with no obj. When the status code itself is null, no message is posted at all.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.reader.domain.DepositActivityInfo;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

import java.util.ArrayList;

public class GetDepositShowViewRequest extends OriginalStringRequest {

    private Handler handler;

    /**
     * Sent as the only request parameter; for example, 3 gives "&paymentId=3".
     */
    private int paymentId;

    public GetDepositShowViewRequest(Handler handler, int paymentId) {
        super((byte) 0);
        this.handler = handler;
        this.paymentId = paymentId;
    }

    @Override
    public final void appendParams(StringBuilder data) {

    }

    @Override
    public final String getParams() {
        StringBuilder data = new StringBuilder();
        data.append("&paymentId=").append(this.paymentId);
        return data.toString();
    }

    @Override
    public final String getAction() {
        return "getDepositShowView";
    }

    @Override
    protected final void onNetError(NetResult result) {
        Message msg = new Message();
        msg.what = 130;
        // obj stays null here, whereas a server failure puts its error message in obj.
        handler.sendMessage(msg);
    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode expCode, JSONObject jsonObject) {
        Message msg = new Message();
        if (expCode.statusCode != null) {
            if (expCode.statusCode.equals("0")) {
                ArrayList<DepositActivityInfo> moneyLists = new ArrayList<DepositActivityInfo>();
                JSONArray jsonArray = jsonObject.getJSONArray("activityInfos");
                // Elements are converted one at a time in array order, so the list keeps the
                // server's order.
                for (int i = 0; i < jsonArray.size(); i++) {
                    DepositActivityInfo info = jsonArray.getObject(i, DepositActivityInfo.class);
                    moneyLists.add(info);
                }
                msg.what = 129;
                msg.obj = moneyLists;
            }else{
                msg.what = 130;
                msg.obj = expCode.getErrorMessage();
            }
            handler.sendMessage(msg);
        }
    }

}
