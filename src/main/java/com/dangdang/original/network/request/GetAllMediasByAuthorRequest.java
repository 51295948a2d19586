/*
 * Fetches a page of one author's books and magazines and posts the parsed
 * StoreBookListWithAuthorInfoHolder to a Handler. getParams sends authorId and the start and end
 * positions. The whole response is parsed into the holder. Success posts 123. A parse failure, a
 * failed status or a network error posts 124 with a ResultExpCode. The other request types here
 * give a localized message for network errors, but this one leaves errorMessage empty.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.store.domain.StoreBookListWithAuthorInfoHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 接口描述：根据作者获取书籍和杂志信息
 *
 */
public class GetAllMediasByAuthorRequest extends OriginalStringRequest {

    private String authorId;
    private int start;
    private int end;
    private Handler handler;

    public GetAllMediasByAuthorRequest(String authorId, int start, int end, Handler handler) {
        super((byte) 0);
        this.authorId = authorId;
        this.start = start;
        this.end = end;
        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");

    }

    @Override
    public String getAction() {
        return "getAllMediasByAuthor";
    }

    @Override
    public void appendParams(StringBuilder stringbuilder) {

    }

    @Override
    public String getParams() {
        StringBuilder stringbuilder = new StringBuilder();
        // For example, authorId "a1", start 0 and end 19 give "&authorId=a1&start=0&end=19". A
        // null authorId is appended as the text "null".
        stringbuilder.append("&authorId=").append(authorId);
        stringbuilder.append("&start=").append(start);
        stringbuilder.append("&end=").append(end);

        return stringbuilder.toString();
    }

    /**
     * The raw response is logged before parsing, so it appears in the log even when parsing fails.
     * The method returns null for null input and also when parsing throws, after printing the
     * exception.
     */
    private static StoreBookListWithAuthorInfoHolder parseBookList(JSONObject jsonobject) {
        StoreBookListWithAuthorInfoHolder result = null;
        if (jsonobject == null)
            return null;
        try {
            LogM.log("GetAllMediasByAuthorRequest",jsonobject.toString());
            result = JSON.parseObject(jsonobject.toString(), StoreBookListWithAuthorInfoHolder.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * This is the one failure path; with a null handler the error is dropped.
     */
    private void notifyError(ResultExpCode resultExpCode) {
        if (handler != null) {
            Message msg = handler.obtainMessage(124);
            msg.obj = resultExpCode;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onNetError(NetResult netResult) {
        ResultExpCode resultExpCode = new ResultExpCode();
        resultExpCode.errorCode = "9998";
        // errorCode "9998" marks a network failure, but the message is empty, so the receiver has
        // no text to show from this object.
        resultExpCode.errorMessage = "";
        notifyError(resultExpCode);
    }

    @Override
    protected void onResult(NetResult netResult, ResultExpCode expCode, JSONObject json) {
        if (isSuccess(expCode)) {
            StoreBookListWithAuthorInfoHolder bookListHolder = parseBookList(json);
            if (handler != null) {
                Message msg;
                // A parse that returns null is reported under 124 with the same code "9998", so
                // the receiver cannot tell it apart from a network failure.
                if (bookListHolder == null) {
                    msg = handler.obtainMessage(124);
                    ResultExpCode e = new ResultExpCode();
                    e.errorCode = "9998";
                    e.errorMessage = "";
                    msg.obj = e;
                } else {
                    msg = handler.obtainMessage(123);
                    msg.obj = bookListHolder;
                }

                handler.sendMessage(msg);
            }
        } else {
            notifyError(expCode);
        }
    }

}
