/*
 * Fetches search suggestions for a keyword and reports the outcome to an Android Handler as a
 * Message. getParams builds the query, with the keyword URL-encoded as UTF-8, and the base class
 * runs the call and then invokes either onNetError or onResult. A parsed SearchAssociateListHolder
 * is sent with what 151. Every failure is sent with what 152 carrying a ResultExpCode: a network
 * failure, a server error code, or a body that cannot be parsed. When the handler is null, the
 * result is dropped without notice.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.store.domain.SearchAssociateListHolder;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 搜索联想
 */
public class SearchAssociateRequest extends OriginalStringRequest {
    private String keyword;
    private Handler handler;

    public SearchAssociateRequest(String keyword, Handler handler) {
        super((byte) 0);
        // A null or empty keyword becomes "", so getParams never passes null to URLEncoder and
        // sends an empty searchContent value instead.
        this.keyword = TextUtils.isEmpty(keyword) ? "" : keyword;
        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");
    }

    /**
     * Turns the JSONObject back into a string so fastjson can bind it to the holder type. It
     * returns null for a null object or on any parse exception, and onResult treats that null as a
     * failure.
     */
    private static SearchAssociateListHolder parseHolder(JSONObject jsonObject) {
        SearchAssociateListHolder info = null;
        try {
            if (jsonObject != null) {
                info = JSON.parseObject(jsonObject.toString(), SearchAssociateListHolder.class);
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
            // 152 is this request's failure code. onResult reuses it for an unparseable body, so
            // the receiver handles that case the same way as other failures.
            Message msg = handler.obtainMessage(152);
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
        // A successful server code is not enough on its own. A body that yields no holder is
        // reported as the 9998 network-error failure instead of being sent as a null object.
        if (isSuccess(expCode)) {
            SearchAssociateListHolder holder = parseHolder(jsonObject);
            if (handler != null) {
                Message msg;
                if (holder == null) {
                    msg = handler.obtainMessage(152);
                    ResultExpCode tmp = new ResultExpCode();
                    tmp.errorCode = "9998";
                    tmp.errorMessage = DDOriginalApp.getApp().getString(
                            R.string.toast_net_error);
                    msg.obj = tmp;
                } else {
                    msg = handler.obtainMessage(151);
                    msg.obj = holder;
                }
                handler.sendMessage(msg);
            }
        } else {
            // The server's own ResultExpCode is passed through, so the receiver sees the server's
            // error code and message.
            deliverResult(expCode);
        }
    }

    @Override
    public final String getAction() {
        return "searchAssociate";
    }

    @Override
    public final void appendParams(StringBuilder sb) {
    }

    @Override
    public final String getParams() {
        StringBuilder sBuilder = new StringBuilder();
        // 搜索来源
        sBuilder.append("&searchSource=DDXS-P");
        // 搜索关键字
        String content = keyword;
        // If UTF-8 encoding fails, content keeps the raw keyword assigned above and is sent
        // unencoded. For example, the keyword "a b" is sent as "a+b".
        try {
            content = URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sBuilder.append("&searchContent=" + content);
        return sBuilder.toString();
    }
}
