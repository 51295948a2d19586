/*
 * Drives the favourites ("storeUp") endpoint for three operations, chosen by the operation string:
 * get pages through the list, save adds an item, and delete removes one. getParams sends type and
 * op, plus start/end for get or id for any other operation. Results go to an Android Handler.
 * Success is what 120: a holder for get, or a ResultExpCode with a confirmation text for save and
 * delete. Every server rejection, and the other failures, are what 119. Only a network failure
 * during delete uses what 164. responseCode separates client-side failures (-1) from server
 * rejections (0).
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
 * The first constructor suits get (start, end); the second suits save and delete (itemId). Fields
 * the chosen constructor skips keep their defaults, and getParams only reads the ones that
 * match operation.
 */
public class StoreUpListRequest extends OriginalStringRequest {
    /**
     * operation decides both the parameters that getParams builds and which message codes are
     * used. Any value other than "save", "delete" or "get" is sent with the id parameters, and a
     * successful reply to it sends no message.
     */
    private String operation;
    private String type;
    private String itemId;
    private int start;
    private int end;
    private Handler handler;

    /**
     * 创建请求
     * @param type      收藏类别
     * @param operation 操作方式(save:收藏，delete:取消收藏，get:收藏列表)
     * @param start     开始位置
     * @param end       结束位置
     */
    public StoreUpListRequest(String type, String operation, int start, int end, Handler handler) {
        super((byte) 0);
        this.operation = operation;
        this.type = type;
        this.start = start;
        this.end = end;
        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");
    }

    /**
     * 创建请求
     * @param type      收藏类别
     * @param operation 操作方式(save:收藏，delete:取消收藏，get:收藏列表)
     * @param itemId    收藏对象ID
     */
    public StoreUpListRequest(String type, String operation, String itemId, Handler handler) {
        super((byte) 0);
        this.operation = operation;
        this.type = type;
        this.itemId = itemId;
        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");
    }

    /**
     * Returns null for a null object or on any fastjson failure. For get, onResult reports that
     * null as a failure under what 119.
     */
    private static StoreSaleListHolder parseHolder(JSONObject jsonObject) {
        StoreSaleListHolder info = null;
        try {
            if (jsonObject != null) {
                info = JSON.parseObject(jsonObject.toString(), StoreSaleListHolder.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 发送数据结果
     */
    private void deliverResult(ResultExpCode obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(119);
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    /**
     * A network failure during delete is reported under 164, so the receiver can tell it apart
     * from list and save results.
     */
    private void deliverDeleteResult(ResultExpCode obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(164);
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected final void onNetError(NetResult result) {
        ResultExpCode tmp = new ResultExpCode();
        tmp.errorCode = "9998";
        tmp.errorMessage = DDOriginalApp.getApp().getString(
                R.string.toast_net_error);
        // -1 marks a failure built on the client side; onResult stamps server rejections with 0
        // instead.
        tmp.responseCode = -1;
        if ("delete".equals(operation)) {
            deliverDeleteResult(tmp);
        } else {
            deliverResult(tmp);
        }

    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode expCode, JSONObject jsonObject) {
        LogM.log("StoreUpListRequest", jsonObject.toString());
        // Every server rejection, including one for delete, is delivered here with what 119 and
        // responseCode 0.
        if (!isSuccess(expCode)) {
            expCode.responseCode = 0;
            deliverResult(expCode);
        } else if (!isSuccess(expCode) && "delete".equals(operation)) {
            deliverDeleteResult(expCode);
        } else {
            // Save and delete replies carry no data to parse. The receiver gets a ResultExpCode
            // whose errorMessage holds the confirmation text to show.
            if ("save".equals(operation)) {
                ResultExpCode tmp = new ResultExpCode();
                tmp.errorMessage = "已收藏";
                Message msg = handler.obtainMessage(120);
                msg.obj = tmp;
                handler.sendMessage(msg);
            } else if ("delete".equals(operation)) {
                ResultExpCode tmp = new ResultExpCode();
                tmp.errorMessage = "已取消";
                Message msg = handler.obtainMessage(120);
                msg.obj = tmp;
                handler.sendMessage(msg);
            } else if ("get".equals(operation)) {
                StoreSaleListHolder holder = parseHolder(jsonObject);
                if (handler != null) {
                    Message msg;
                    // For get, a body that yields no holder is reported like a network failure:
                    // 9998, the network-error text and responseCode -1, all under what 119.
                    if (holder == null) {
                        msg = handler.obtainMessage(119);
                        ResultExpCode tmp = new ResultExpCode();
                        tmp.errorCode = "9998";
                        tmp.errorMessage = DDOriginalApp.getApp().getString(
                                R.string.toast_net_error);
                        tmp.responseCode = -1;
                        msg.obj = tmp;
                    } else {
                        msg = handler.obtainMessage(120);
                        msg.obj = holder;
                    }
                    handler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public final String getAction() {
        return "storeUp";
    }

    @Override
    public final void appendParams(StringBuilder sb) {
    }

    @Override
    public final String getParams() {
        StringBuilder sBuilder = new StringBuilder();
        // For example, get with type "x", start 0 and end 10 gives
        // "&type=x&op=get&start=0&end=10". Delete with itemId "42" gives
        // "&type=x&op=delete&id=42". None of these values are URL-encoded.
        if ("get".equals(operation)) {
            // 收藏类别
            sBuilder.append("&type=" + type);
            // 操作方式
            sBuilder.append("&op=" + operation);
            // 开始
            sBuilder.append("&start=" + start);
            // 结束
            sBuilder.append("&end=" + end);
        } else {
            // 收藏类别
            sBuilder.append("&type=" + type);
            // 操作方式
            sBuilder.append("&op=" + operation);
            // 收藏对象ID
            sBuilder.append("&id=" + itemId);
        }
        return sBuilder.toString();
    }
}
