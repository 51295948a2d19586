/*
 * Fetches the specialtopichistory action for a start..end range and passes the outcome to the
 * Handler given at construction. getParams supplies the range; the base request then calls
 * onNetError or onResult. A successful reply mapped onto a StoreSpecialTopicHistoryListHolder is
 * posted with what 193. Any failure, whether transport, server status or parsing, is posted with
 * what 194 and a ResultExpCode. A null handler means nothing is posted.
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
import com.dangdang.original.store.domain.StoreSpecialTopicHistoryListHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 
 * 获取历期精选
 * 
 */
public class GetSpecialTopicHistoryListRequest extends OriginalStringRequest {

    private int start;
    private int end;
    /**
     * May be null; every send path here checks it first.
     */
    private Handler handler;
    
    public GetSpecialTopicHistoryListRequest(int start, int end, Handler handler) {
        super((byte) 0);
        this.start = start;
        this.end = end;
        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    public final String getAction() {
        return "specialtopichistory";
    }

    @Override
    public final String getParams() {

        StringBuilder sb = new StringBuilder();
        // Only the range is sent; start 0 and end 9 give "&start=0&end=9".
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
    private static StoreSpecialTopicHistoryListHolder parseSpecialTopicHistoryHolder(
            JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        try {
            StoreSpecialTopicHistoryListHolder storeSpecialTopicHistoryListHolder;
            // Logging comes before parsing here, so the raw reply is logged even when mapping onto
            // the holder throws.
            LogM.log("GetSpecialTopicHistoryListRequest", jsonObject.toString());
            // fastjson maps the reply, turned back into text, onto the holder; any exception
            // yields null, which onResult reports as a 194 error.
            storeSpecialTopicHistoryListHolder = JSON.parseObject(
                    jsonObject.toString(),
                    StoreSpecialTopicHistoryListHolder.class);
            return storeSpecialTopicHistoryListHolder;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Used for both transport errors and non-success server replies, so the handler sees one error
     * what value for this request.
     */
    private void sendSpecialTopicHistoryError(ResultExpCode resultExpCode) {
        if (handler != null) {
            Message message = handler
                    .obtainMessage(194);
            message.obj = resultExpCode;
            handler.sendMessage(message);
        }
    }

    @Override
    protected final void onNetError(NetResult result) {

        // Transport failures carry no server error, so a local one with code "9998" and the
        // http_card_3 text is sent, the same pair used for a failed parse.
        ResultExpCode resultExpCode = new ResultExpCode();
        resultExpCode.errorCode = "9998";
        resultExpCode.errorMessage = DDOriginalApp.getApp().getString(
                R.string.http_card_3);

        sendSpecialTopicHistoryError(resultExpCode);

    }

    @Override
    protected final void onResult(NetResult result,
            ResultExpCode resultExpCode, JSONObject jsonObject) {

        // Non-success replies skip parsing and forward the server's ResultExpCode unchanged.
        if (isSuccess(resultExpCode)) {
            StoreSpecialTopicHistoryListHolder holder = parseSpecialTopicHistoryHolder(jsonObject);
            if (handler != null) {
                Message message;
                // A missing or unmappable body after a successful status is still reported under
                // 194, with a fresh 9998 error instead of the successful status object.
                if (holder == null) {
                    message = handler
                            .obtainMessage(194);
                    ResultExpCode resultExpCode1 = new ResultExpCode();
                    resultExpCode1.errorCode = "9998";
                    resultExpCode1.errorMessage = DDOriginalApp
                            .getApp().getString(R.string.http_card_3);
                    message.obj = resultExpCode1;
                } else {
                    message = handler
                            .obtainMessage(193);
                    message.obj = holder;
                }
                handler.sendMessage(message);
            }
        } else {
            sendSpecialTopicHistoryError(resultExpCode);
        }

    }

}
