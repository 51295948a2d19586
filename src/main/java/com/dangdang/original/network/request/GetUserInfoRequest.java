/*
 * Fetches the getUserInfo action, optionally with a token, maps the nested userInfo object onto a
 * PersonalUser and reports to the Handler given at construction. A parsed user is posted with what
 * 120. Transport failures, server failures and a missing or unmappable userInfo are posted with
 * what 119 and a ResultExpCode. These are the same what values GetSuggetionRequest uses.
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
import com.dangdang.original.personal.domain.PersonalUser;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

/**
 * 获取用户信息
 *
 */
public class GetUserInfoRequest extends OriginalStringRequest {

    private String token;
    private Handler handler;

    public GetUserInfoRequest(String token,Handler handler) {
        super((byte) 0);
        // null and "" are both stored as "", so the token field is non-null and getParams only has
        // to test for emptiness.
        this.token = TextUtils.isEmpty(token) ? "" : token;
        this.handler = handler;
        setShouldCache(false);
        setCharset("utf-8");
    }

    @Override
    public final String getAction() {
        return "getUserInfo";
    }

    @Override
    public final String getParams() {

        StringBuilder sb = new StringBuilder();
        // With an empty token the fragment is "" and no token parameter is sent; token "abc" gives
        // "&token=abc".
        if (!TextUtils.isEmpty(token)) {
            sb.append("&token=").append(token);
        }
        return sb.toString();
    }

    @Override
    public final void appendParams(StringBuilder sb) {

    }
    /**
     * 解析返回的JSON数据封装对象
     */
    private static PersonalUser parseUserInfo(JSONObject jsonObject) {
        if(jsonObject==null)
            return null;
        
        try {
            // Data is read from the nested "userInfo" key; if it is absent, null is returned and
            // onResult reports an error.
            JSONObject jodata = jsonObject.getJSONObject("userInfo");
            if(jodata == null)
                return null;
            PersonalUser holder;
            // The nested object is turned back into text and mapped by fastjson; any exception is
            // caught and yields null.
            holder = JSON.parseObject(jodata.toString(),
                    PersonalUser.class);
            return holder;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    private void sendUserInfoError(ResultExpCode resultExpCode) {
        if (handler != null) {
            Message message = handler
                    .obtainMessage(119);
            message.obj = resultExpCode;
            handler.sendMessage(message);
        }
    }
    
    
    @Override
    protected final void onNetError(NetResult result) {

        // A transport failure has no server error, so a local one with code "9998" and the
        // http_card_3 text is posted under 119.
        ResultExpCode resultExpCode = new ResultExpCode ();
        resultExpCode.errorCode = "9998";
        resultExpCode.errorMessage = DDOriginalApp.getApp()
                .getString(R.string.http_card_3);

        sendUserInfoError(resultExpCode);
    }

    @Override
    protected final void onResult(NetResult result, ResultExpCode resultExpCode,
            JSONObject jsonObject) {
        // Only a successful status reaches the parser; otherwise the server's ResultExpCode is
        // forwarded.
        if(isSuccess(resultExpCode))
        {
            PersonalUser user = parseUserInfo(jsonObject);
            if (handler != null) {
                Message message;
                // A missing or unmappable user becomes a 119 error with a fresh 9998 ResultExpCode
                // instead of the successful status object.
                if (user == null) {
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
                    message.obj = user;
                }
                handler.sendMessage(message);
            }
        }else {
            sendUserInfoError(resultExpCode);
        }
    }
}
