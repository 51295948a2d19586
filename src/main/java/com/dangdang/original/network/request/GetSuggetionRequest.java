/*
 * Sends the suggestion action in a mode chosen by op and reports the outcome to the Handler given
 * at construction. Callers set up the request before it runs: setContact URL-encodes the contact
 * way and client OS, setContent URL-encodes the feedback text, and setHttpMode can override the
 * HTTP mode. appendParams always adds op and contactway, while getParams adds advice and clientOs
 * only once advice is set. In onResult, op "save" and op "get" each have their own success path,
 * both posting what 120, and failures post what 119 with a ResultExpCode.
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
import com.dangdang.original.personal.domain.ContactInfo;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.RequestConstant.HttpMode;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 
 * 提交意见反馈，保存或获取联系方式
 *
 */
public class GetSuggetionRequest extends OriginalStringRequest {

    private String contactWay;
    private String clientOs;
    /**
     * Compared with "save" and "get" in onResult, so it must be non-null by then; any other value
     * sends even a successful reply down the error path.
     */
    private String op;
    private Handler handler;
    /** 反馈内容，只有提交反馈时才有 */
    private String advice;
    /**
     * Null until setHttpMode runs, in which case getHttpMode falls back to the base class mode.
     */
    private HttpMode httpMode;
    
    public GetSuggetionRequest(String op, Handler handler) {
        super((byte) 0);
        this.op = op;
        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    public final void setHttpMode(HttpMode httpMode) {
        this.httpMode = httpMode;
        // The value is kept in the field and also handed to the base class, so the base class sees
        // the same mode.
        super.setHttpMode(httpMode);
    }
    
    @Override
    public final HttpMode getHttpMode() {
        LogM.log("GetSuggetionRequest", "mHttpMode = " + httpMode);
        // Example: before any setHttpMode call the field is null and the base class mode is
        // returned.
        return httpMode != null ? httpMode : super.getHttpMode();
    }
    
    /**
     * Both clientOs and contactWay are URL-encoded. If encoding throws, neither
     * field is assigned.
     */
    public final void setContact(String contactWay,String clientOs) {
        try {
            // clientOs must be non-null, because URLEncoder.encode throws NullPointerException on
            // null and only UnsupportedEncodingException is caught; a null contactWay is allowed
            // and stays null.
            this.clientOs = URLEncoder.encode(clientOs, "utf-8");
            this.contactWay = contactWay == null ? null : URLEncoder.encode(contactWay, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
    }
    
    @Override
    public final String getAction() {
        return "suggestion";
    }

    @Override
    public final void appendParams(StringBuilder sb) {
        // Sent in every mode; an unset or null contactWay is written as the text "null".
        sb.append("&op=").append(op);
        sb.append("&contactway=").append(contactWay);
    }

    /**
     * The advice text to submit; setContact must run first, or clientOs is sent as "null".
     */
    public final void setContent(String advice) {
        try {
            // A null advice stays null, which makes getParams return an empty string, so no advice
            // or clientOs is sent.
            this.advice = advice == null ? null : URLEncoder.encode(advice, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * With advice set, e.g. advice "hi" and clientOs "y" give "&advice=hi&clientOs=y".
     */
    @Override
    public final String getParams() {
        return advice == null ? "" : "&advice=" + advice + "&clientOs=" + clientOs;
    }

    /**
     * 解析返回的JSON数据封装对象
     */
    private static ContactInfo parseContactInfo(JSONObject jsonObject) {
        if(jsonObject==null)
            return null;
        
        try {
            // The contact data is read from the nested "ContactInfo" object, not the top level; a
            // missing key returns null, which onResult reports as an error.
            JSONObject jodata = jsonObject.getJSONObject("ContactInfo");
            if(jodata == null)
                return null;
            ContactInfo holder;
            holder = JSON.parseObject(jodata.toString(),
                    ContactInfo.class);
            // Logged only after the nested object mapped without an exception.
            LogM.log("GetSuggetionRequest", jsonObject.toString());
            return holder;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    private void sendSuggetionError(ResultExpCode resultExpCode) {
        if (handler != null) {
            Message message = handler
                    .obtainMessage(119);
            message.obj = resultExpCode;
            handler.sendMessage(message);
        }
    }
    
    
    @Override
    protected final void onNetError(NetResult result) {

        // A transport failure has no server error to forward, so code "9998" with the http_card_3
        // text is sent under what 119.
        ResultExpCode resultExpCode = new ResultExpCode ();
        resultExpCode.errorCode = "9998";
        resultExpCode.errorMessage = DDOriginalApp.getApp()
                .getString(R.string.http_card_3);

        sendSuggetionError(resultExpCode);
    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode resultExpCode,
            JSONObject jsonObject) {
        // A save succeeds without reading a body: the successful ResultExpCode itself is posted as
        // the payload of what 120.
        if(isSuccess(resultExpCode)&&op.equals("save"))
        {
            if (handler != null) {
                Message message = handler
                        .obtainMessage(120);
                message.obj = resultExpCode;
                handler.sendMessage(message);
            }
        }else if(isSuccess(resultExpCode)&&op.equals("get"))
        {
            // For op "get" the nested contact is parsed and, if present, posted as a ContactInfo
            // under what 120, the same what value as a save; only the payload type differs.
            ContactInfo contact = parseContactInfo(jsonObject);
            if (handler != null) {
                Message message;
                // An absent or unmappable contact becomes a 119 error carrying a fresh 9998
                // ResultExpCode.
                if (contact == null) {
                    message = handler
                            .obtainMessage(119);
                    ResultExpCode resultExpCode1 = new ResultExpCode();
                    resultExpCode1.errorCode = "9998";
                    resultExpCode1.errorMessage = DDOriginalApp
                            .getApp().getString(R.string.http_card_3);
                    message.obj = resultExpCode1;
                } else {
                    message = handler
                            .obtainMessage(120);
                    message.obj = contact;
                }
                handler.sendMessage(message);
            }
        }else {
            // Reached on a non-success status, or on a successful reply whose op is neither "save"
            // nor "get"; in the second case the successful status object is sent under what 119.
            sendSuggetionError(resultExpCode);
        }
    }
}
