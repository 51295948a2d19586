/*
 * Asks the server to grant coins for a given reward type and reports the amount to an Android
 * Handler. getParams sends only the type. On success, onResult reads the integer "coins" field and
 * sends it boxed with what 199. Server errors and network failures are sent as a ResultExpCode
 * with what 200. When the handler is null, the result is dropped.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 扩散书币
 */
public class SpreadCoinsRequest extends OriginalStringRequest {
    private Handler handler;
    private int     type;

    public SpreadCoinsRequest(int type, Handler handler) {
        super((byte) 0);
        this.type = type;
        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");
    }

    /**
     * Returns 0 when the "coins" field is absent, or when reading it throws, including for a null
     * jsonObject. A successful reply can therefore report 0 coins.
     */
    private static int parseCoins(JSONObject jsonObject) {
        int coins = 0;
        try {
            coins = jsonObject.getIntValue("coins");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return coins;
    }

    /**
     * 发送数据结果
     */
    private void deliverResult(ResultExpCode obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(200);
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected final void onNetError(NetResult result) {
        ResultExpCode tmp = new ResultExpCode();
        tmp.errorCode = "9998";
        // This request uses a fixed string for the network-error text, not the shared string
        // resource used by the other requests.
        tmp.errorMessage = "没有网络的话，人家爬不到你的钱袋子里去耶";
        deliverResult(tmp);
    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode expCode, JSONObject jsonObject) {
        if (isSuccess(expCode)) {
            int coins = parseCoins(jsonObject);
            if (handler != null) {
                Message msg = handler.obtainMessage(199);
                // Autoboxed to Integer, so the receiver must unbox msg.obj as an Integer.
                msg.obj = coins;
                handler.sendMessage(msg);
            }
        } else {
            deliverResult(expCode);
        }
    }

    @Override
    public final String getAction() {
        return "spreadCoins";
    }

    @Override
    public final void appendParams(StringBuilder sb) {}

    @Override
    public final String getParams() {
        StringBuilder sBuilder = new StringBuilder();
        // 奖励类型
        sBuilder.append("&type=" + type);
        return sBuilder.toString();
    }
}
