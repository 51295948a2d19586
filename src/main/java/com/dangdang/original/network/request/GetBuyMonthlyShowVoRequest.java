/*
 * Fetches the monthly-subscription purchase view and posts it to a Handler. An OK response with a
 * body has its consumerConsumeShowVo field mapped onto BuyMonthlyShowVo and posted as message 173.
 * Otherwise message 174 is posted, with the parsed status code in arg1 for a server error or the
 * NetResult in obj for a network error.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.reader.domain.BuyMonthlyShowVo;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;
import com.dangdang.zframework.utils.StringUtil;

public class GetBuyMonthlyShowVoRequest extends OriginalStringRequest {
    private Handler handler;

    public GetBuyMonthlyShowVoRequest(Handler handler){
        super((byte) 0);
        this.handler = handler;
    }

    @Override
    public final String getAction() {
        return "getBuyMonthlyShowVo";
    }

    @Override
    public final void appendParams(StringBuilder data) {

    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode expCode, JSONObject jsonObject) {
        if(expCode.isOk() && jsonObject != null){
            // getObject binds only the consumerConsumeShowVo sub-object. If that key is absent,
            // showVo is null and is still posted as 173.
            BuyMonthlyShowVo showVo = jsonObject.getObject("consumerConsumeShowVo",BuyMonthlyShowVo.class);
            Message msg = new Message();
            msg.what = 173;
            msg.obj = showVo;
            handler.sendMessage(msg);
        }else{
            Message msg = new Message();
            msg.what = 174;
            // -1 is the fallback when the status string cannot be parsed as an integer.
            msg.arg1 = StringUtil.parseInt(expCode.statusCode, -1);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected final void onNetError(NetResult result) {
        Message msg = new Message();
        msg.what = 174;
        msg.obj = result;
        handler.sendMessage(msg);
    }

}
