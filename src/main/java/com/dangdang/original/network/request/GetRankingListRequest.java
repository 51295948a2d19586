/*
 * Fetches the mediaRankingList action for one listType and a start..end range, and delivers the
 * outcome to the Handler given at construction. getParams builds the query fragment from the three
 * fields, and the base request then calls onNetError or onResult. On success, onResult maps the
 * reply onto a StoreSaleListHolder and posts it with what 105. A transport failure, a server
 * failure or a reply that does not map each post what 106 with a ResultExpCode. With a null
 * handler nothing is posted, though parsing still runs.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.store.domain.StoreSaleListHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 
 * 根据条件获取销售排行榜
 * 
 */
public class GetRankingListRequest extends OriginalStringRequest {

    private String listType;
    private int start;
    private int end;
    /**
     * May be null; each send path checks it before posting, so results are then dropped without a
     * message.
     */
    private Handler handler;
    
    public GetRankingListRequest(String listType, int start, int end, Handler handler) {
        super((byte) 0);
        this.listType = listType;
        this.start = start;
        this.end = end;
        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    public final String getAction() {
        return "mediaRankingList";
    }

    @Override
    public final String getParams() {

        StringBuilder sb = new StringBuilder();
        // Values are appended unencoded in this order; listType "x", start 0, end 19 give
        // "&listType=x&start=0&end=19", and a null listType is written as the text "null".
        sb.append("&listType=").append(listType);
        sb.append("&start=").append(start);
        sb.append("&end=").append(end);
        return sb.toString();
    }

    @Override
    public final void appendParams(StringBuilder sb) {
        
    }
    
    /**
     * 解析返回的JSON数据封装对象
     */
    private static StoreSaleListHolder parseRankingListHolder(JSONObject jsonObject) {

        if(jsonObject==null)
        {
            return null;
        }
        try {
            StoreSaleListHolder storeSaleListHolder;
            // The object is turned back into text and mapped by fastjson onto the holder class;
            // any exception here, including a mapping error, is caught below and becomes null,
            // which onResult reports as an error.
            storeSaleListHolder = JSON.parseObject(jsonObject.toString(),
                    StoreSaleListHolder.class);
            // Logging runs only after a successful mapping, so a reply that fails to map is not
            // logged here.
            LogM.log("GetRankingListRequest", jsonObject.toString());
            return storeSaleListHolder;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    private void sendRankingListError(ResultExpCode resultExpCode) {
        if (handler != null) {
            Message message = handler.obtainMessage(106);
            message.obj = resultExpCode;
            handler.sendMessage(message);
        }
    }
    
    @Override
    protected final void onNetError(NetResult result) {

        // A transport failure has no server error to pass on, so a local one is built from code
        // "9998" and the http_card_3 string, the same pair used when parsing fails.
        ResultExpCode resultExpCode = new ResultExpCode();
        resultExpCode.errorCode = "9998";
        resultExpCode.errorMessage = DDOriginalApp.getApp()
                .getString(R.string.http_card_3);

        sendRankingListError(resultExpCode);

    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode resultExpCode,
            JSONObject jsonObject) {

        // Only a successful status reaches the parser; otherwise the server's own ResultExpCode is
        // forwarded unchanged.
        if (isSuccess(resultExpCode)) {
            StoreSaleListHolder holder = parseRankingListHolder(jsonObject);
            if (handler != null) {
                Message message;
                // A null holder means the JSON was absent or did not map, so what 106 is sent with
                // a fresh 9998 ResultExpCode rather than the successful status object received.
                if (holder == null) {
                    message = handler
                            .obtainMessage(106);
                    ResultExpCode resultExpCode1 = new ResultExpCode();
                    resultExpCode1.errorCode = "9998";
                    resultExpCode1.errorMessage = DDOriginalApp
                            .getApp().getString(R.string.http_card_3);
                    message.obj = resultExpCode1;
                } else {
                    message = handler
                            .obtainMessage(105);
                    message.obj = holder;
                }
                handler.sendMessage(message);
            }
        } else {
            sendRankingListError(resultExpCode);
        }

    }

}
