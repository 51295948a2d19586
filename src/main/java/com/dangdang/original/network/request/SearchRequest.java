/*
 * Runs a paged store search for a keyword and reports the outcome to an Android Handler.
 * appendParams adds the search source, the URI-encoded keyword and the start/end range to the base
 * class's query, and the base class then calls onNetError or onResult. A parsed
 * StoreSearchListHolder is sent with what 135. Every failure is sent with what 136 carrying a
 * ResultExpCode, including a successful reply whose body does not parse. Nothing is sent when the
 * handler is null.
 */
package com.dangdang.original.network.request;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.store.domain.StoreSearchListHolder;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 搜索
 */
public class SearchRequest extends OriginalStringRequest {
    private String keyword;
    private int start;
    private int end;
    private Handler handler;

    public SearchRequest(String keyword, int start, int end, Handler handler) {
        super((byte) 0);
        // A null or empty keyword is normalised to "", so Uri.encode in appendParams always
        // receives a non-null string.
        this.keyword = TextUtils.isEmpty(keyword) ? "" : keyword;
        // start and end are appended verbatim, with no range or order check. For example, start 0
        // and end 20 give "&start=0&end=20".
        this.start = start;
        this.end = end;
        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");
    }

    /**
     * Returns null for a null object or on any fastjson failure, and onResult turns that null into
     * a what-136 error.
     */
    private static StoreSearchListHolder parseHolder(JSONObject jsonObject) {
        StoreSearchListHolder info = null;
        try {
            if (jsonObject != null) {
                info = JSON.parseObject(jsonObject.toString(), StoreSearchListHolder.class);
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
            Message msg = handler.obtainMessage(136);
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
        deliverResult(tmp);
    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode expCode,
            JSONObject jsonObject) {
        if (isSuccess(expCode)) {
            StoreSearchListHolder holder = parseHolder(jsonObject);
            if (handler != null) {
                Message msg;
                // The server answered successfully but gave nothing usable, so the receiver gets
                // the same 9998 text as for a lost connection.
                if (holder == null) {
                    msg = handler.obtainMessage(136);
                    ResultExpCode tmp = new ResultExpCode();
                    tmp.errorCode = "9998";
                    tmp.errorMessage = DDOriginalApp.getApp().getString(
                            R.string.toast_net_error);
                    msg.obj = tmp;
                } else {
                    msg = handler.obtainMessage(135);
                    msg.obj = holder;
                }
                handler.sendMessage(msg);
            }
        } else {
            // Server error codes and messages reach the receiver unchanged under what 136.
            deliverResult(expCode);
        }
    }

    @Override
    public final String getAction() {
        return "search";
    }

    @Override
    public final void appendParams(StringBuilder sb) {
        // 搜索来源
        sb.append("&searchSource=DDXS-P");
        // 搜索关键字
        sb.append("&searchContent=" + Uri.encode(keyword));
        // 开始
        sb.append("&start=" + start);
        // 结束
        sb.append("&end=" + end);
    }
}
