/*
 * Fetches the mediaCategoryLeaf action for a category, a dimension and an optional channelType
 * over a start..end range, and reports the result to the Handler given at construction. getParams
 * assembles the query fragment; the base request then calls onNetError or onResult. A reply mapped
 * onto a StoreSaleSecondCategoryListHolder is posted with what 113. Transport failures, server
 * failures and replies that do not map are posted with what 114 and a ResultExpCode. Nothing is
 * posted when the handler is null.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.store.domain.StoreSaleSecondCategoryListHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 
 * 查询二级分类列表
 * 
 */
public class GetSecondCategoryListRequest extends OriginalStringRequest {

    private String category;
    private String dimension;
    private String channelType;
    private int start;
    private int end;
    /**
     * May be null; both the error helper and onResult check it, so with null no result reaches the
     * caller.
     */
    private Handler handler;
    
    public GetSecondCategoryListRequest(String category,String dimension,
            String channelType, int start, int end, Handler handler) {
        super((byte) 0);
        this.category = category;
        this.dimension = dimension;
        this.channelType = channelType;
        this.start = start;
        this.end = end;
        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    public final String getAction() {
        return "mediaCategoryLeaf";
    }

    @Override
    public final String getParams() {

        StringBuilder sb = new StringBuilder();
        // channelType is optional: null or empty leaves it out entirely, while category and
        // dimension are always written, as "null" if unset. Example: channelType "", category "a",
        // dimension "b", start 0, end 9 give "&category=a&dimension=b&start=0&end=9".
        if (!TextUtils.isEmpty(channelType)) {
            sb.append("&channelType=").append(channelType);
        }
        
        sb.append("&category=").append(category);
        sb.append("&dimension=").append(dimension);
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
    private static StoreSaleSecondCategoryListHolder parseSecondCategoryListHolder(JSONObject jsonObject) {
        if(jsonObject==null)
        {
            return null;
        }

        try {
            StoreSaleSecondCategoryListHolder storeSaleSecondCategoryListHolder;
            // Turning the reply back into a string lets fastjson map the whole object onto the
            // holder; any exception is swallowed and yields null, which onResult turns into a 114
            // error.
            storeSaleSecondCategoryListHolder = JSON.parseObject(jsonObject.toString(),
                    StoreSaleSecondCategoryListHolder.class);
            // Reached only when mapping succeeded, so a reply that throws is not logged here.
            LogM.log("GetSecondCategoryListRequest", jsonObject.toString());
            return storeSaleSecondCategoryListHolder;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Shared by the network-error path and the server-failure path, so both arrive at the handler
     * under the same what value.
     */
    private void sendSecondCategoryListError(ResultExpCode resultExpCode) {
        if (handler != null) {
            Message message = handler
                    .obtainMessage(114);
            message.obj = resultExpCode;
            handler.sendMessage(message);
        }
    }
    
    @Override
    protected final void onNetError(NetResult result) {

        // A transport failure carries no server response, so a local error is made from code
        // "9998" and the http_card_3 text, the same pair used when parsing fails.
        ResultExpCode resultExpCode = new ResultExpCode();
        resultExpCode.errorCode = "9998";
        resultExpCode.errorMessage = DDOriginalApp.getApp()
                .getString(R.string.http_card_3);

        sendSecondCategoryListError(resultExpCode);

    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode resultExpCode,
            JSONObject jsonObject) {

        // The parser runs only on success; on failure the server's ResultExpCode is forwarded
        // as-is.
        if (isSuccess(resultExpCode)) {
            StoreSaleSecondCategoryListHolder holder = parseSecondCategoryListHolder(jsonObject);
            if (handler != null) {
                Message message;
                // A failed parse after a successful status is still an error, and the handler
                // receives the local 9998 error rather than the successful status object.
                if (holder == null) {
                    message = handler
                            .obtainMessage(114);
                    ResultExpCode resultExpCode1 = new ResultExpCode();
                    resultExpCode1.errorCode = "9998";
                    resultExpCode1.errorMessage = DDOriginalApp
                            .getApp().getString(R.string.http_card_3);
                    message.obj = resultExpCode1;
                } else {
                    message = handler
                            .obtainMessage(113);
                    message.obj = holder;
                }
                handler.sendMessage(message);
            }
        } else {
            sendSecondCategoryListError(resultExpCode);
        }

    }

}
