/*
 * Fetches the getUserPriaseList action for one custId over a start..end range and reports to the
 * Handler given at construction. getParams supplies the three values; the base request then calls
 * onNetError or onResult. A reply mapped onto a StoreCommentListHolder is posted with what 147.
 * Transport failures, server failures and replies that do not map are posted with what 148 and a
 * ResultExpCode. A null handler means nothing is posted.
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
import com.dangdang.original.store.domain.StoreCommentListHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 
 * 获取某用户的赞列表
 * 
 */
public class GetUserPriaseListRequest extends OriginalStringRequest {

    private String custId;
    private int start;
    private int end;
    /**
     * May be null; both the error helper and onResult check it before posting.
     */
    private Handler handler;
    
    public GetUserPriaseListRequest(String custId, int start, int end, Handler handler) {
        super((byte) 0);
        this.custId = custId;
        this.start = start;
        this.end = end;
        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    public final String getAction() {
        return "getUserPriaseList";
    }

    @Override
    public final String getParams() {

        StringBuilder sb = new StringBuilder();
        // Example: custId "7", start 0, end 9 give "&custId=7&start=0&end=9"; a null custId is
        // written as the text "null".
        sb.append("&custId=").append(custId);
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
    private static StoreCommentListHolder parseUserPriaseListHolder(JSONObject jsonObject) {
        if(jsonObject==null)
        {
            return null;
        }

        try {
            StoreCommentListHolder storeCommentListHolder;
            // fastjson maps the reply, turned back into text, onto the holder; any exception is
            // swallowed and yields null, which onResult reports as a 148 error.
            storeCommentListHolder = JSON.parseObject(jsonObject.toString(),
                    StoreCommentListHolder.class);
            // Reached only when mapping succeeded, so a reply that throws is not logged here.
            LogM.log("GetUserPriaseListRequest", jsonObject.toString());
            return storeCommentListHolder;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Shared by transport and server-status failures so both arrive under what 148.
     */
    private void sendUserPriaseListError(ResultExpCode resultExpCode) {
        if (handler != null) {
            Message message = handler
                    .obtainMessage(148);
            message.obj = resultExpCode;
            handler.sendMessage(message);
        }
    }
    
    @Override
    protected final void onNetError(NetResult result) {

        // A transport failure has no server error, so a local one is built from code "9998" and
        // the http_card_3 text, the same pair used after a failed parse.
        ResultExpCode resultExpCode = new ResultExpCode();
        resultExpCode.errorCode = "9998";
        resultExpCode.errorMessage = DDOriginalApp.getApp()
                .getString(R.string.http_card_3);

        sendUserPriaseListError(resultExpCode);

    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode resultExpCode,
            JSONObject jsonObject) {

        // Parsing runs only on a successful status; on failure the server's ResultExpCode is
        // forwarded unchanged.
        if (isSuccess(resultExpCode)) {
            StoreCommentListHolder holder = parseUserPriaseListHolder(jsonObject);
            if (handler != null) {
                Message message;
                // A null holder after a successful status is still reported under 148, with a
                // fresh 9998 error rather than the successful status object.
                if (holder == null) {
                    message = handler
                            .obtainMessage(148);
                    ResultExpCode resultExpCode1 = new ResultExpCode();
                    resultExpCode1.errorCode = "9998";
                    resultExpCode1.errorMessage = DDOriginalApp
                            .getApp().getString(R.string.http_card_3);
                    message.obj = resultExpCode1;
                } else {
                    message = handler
                            .obtainMessage(147);
                    message.obj = holder;
                }
                handler.sendMessage(message);
            }
        } else {
            sendUserPriaseListError(resultExpCode);
        }

    }

}
