/*
 * Fetches the lucky-bag purchase offers together with the user's balances and posts them to a
 * Handler. When the status is OK and there is a body, onResult reads the consumerConsumeShowVo
 * object. It maps that object's activityInfos into a list of BuyLuckyBagShowVo and posts message
 * 227 with the two balances in arg1 and arg2. Failures post 228: a server error puts the parsed
 * status in arg1, and a network error puts the NetResult in obj.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.store.domain.BuyLuckyBagShowVo;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;
import com.dangdang.zframework.utils.StringUtil;

import java.util.List;

public class GetBuyLuckyBagShowVoRequest extends OriginalStringRequest {
    private Handler handler;

    public GetBuyLuckyBagShowVoRequest(Handler handler) {
        super((byte) 0);
        this.handler = handler;
    }

    @Override
    public final String getAction() {
        return "getBuyLuckyBagShowVo";
    }

    @Override
    public final void appendParams(StringBuilder data) {

    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode expCode, JSONObject jsonObject) {
        if (expCode.isOk() && jsonObject != null) {

            JSONObject consumerConsumeShowVo = jsonObject.getJSONObject("consumerConsumeShowVo");
            // The anonymous TypeReference subclass keeps the List element type at runtime, so
            // fastjson builds BuyLuckyBagShowVo items rather than plain JSON objects.
            List<BuyLuckyBagShowVo> moneyLists = JSON.parseObject(consumerConsumeShowVo.getString("activityInfos"), new TypeReference<List<BuyLuckyBagShowVo>>() {
            });


            Message msg = new Message();
            msg.what = 227;
            msg.obj = moneyLists;
            // getIntValue yields 0 for a missing field, so a balance that was not returned arrives
            // as 0.
            msg.arg1 = consumerConsumeShowVo.getIntValue("mainBalance");
            msg.arg2 = consumerConsumeShowVo.getIntValue("subBalance");
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 228;
            // -1 is passed as the fallback for a status string that cannot be parsed as an
            // integer.
            msg.arg1 = StringUtil.parseInt(expCode.statusCode, -1);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected final void onNetError(NetResult result) {
        Message msg = new Message();
        msg.what = 228;
        // arg1 stays 0 here. Receivers tell a network error from a server error by obj being a
        // NetResult rather than null.
        msg.obj = result;
        handler.sendMessage(msg);
    }


}
