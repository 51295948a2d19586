/*
 * Fetches a WeChat user's profile by sending an access token and openid straight to the WeChat
 * userinfo endpoint over HTTPS. It needs the access_token and openid that a token reply, such as
 * the one GetWeixinTokenByCodeRequest parses, provides. The constructor keeps both values,
 * buildUrl writes them into the query, and the listener registered in the constructor parses the
 * reply. The result goes to a Handler as 213 with a WeiXinInfo, or as 214.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.common.domain.WeiXinInfo;
import com.dangdang.zframework.network.RequestConstant;
import com.dangdang.zframework.network.command.OnCommandListener;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;
import com.dangdang.zframework.network.command.StringRequest;

/**
 * 微信登陆获取userinfo
 *
 */
public class GetWeixinUserInfoByTokenRequest extends StringRequest {
	private String accessToken;
	private String openId;

    Handler handler;

	public GetWeixinUserInfoByTokenRequest(String accessToken,String openId,Handler handler) {
		super(null);
		this.accessToken = TextUtils.isEmpty(accessToken) ? "" : accessToken;
        // Empty or null inputs become empty strings, so the query never carries the text null.
        this.openId = TextUtils.isEmpty(openId) ? "" : openId;
        this.handler = handler;

		setShouldCache(false);
		setCharset("utf-8");
		// The listener field's initializer runs before this constructor body, so a non-null
		// listener is registered.
		setOnCommandListener(listener);
	}
	
	@Override
	public RequestConstant.HttpType getHttpType() {
		return RequestConstant.HttpType.HTTPS;
	}

	@Override
	public String buildUrl() {

        StringBuilder builder = new StringBuilder("https://api.weixin.qq.com/sns/userinfo?");
        builder.append("&access_token="+accessToken);
        builder.append("&openid="+openId);

        // The same string is stored with setUrl and returned, rebuilt on every call.
        setUrl(builder.toString());
        return builder.toString();
	}

	private OnCommandListener<String> listener = new OnCommandListener<String>() {

		@Override
		public void onFailed(NetResult result) {
            // Failures send 214 without obj, whether from the network, an empty body or a reply
            // without an openid.
            if (handler != null) {
                Message msg = handler.obtainMessage(214);
                handler.sendMessage(msg);
            }
		}

		@Override
		public void onSuccess(String data, NetResult result) {
			// An empty body is treated the same as a network failure.
			if(TextUtils.isEmpty(data)){
				if (handler != null) {
                    Message msg = handler.obtainMessage(214);
                    handler.sendMessage(msg);
                }
			}else{
				WeiXinInfo weixinToken = parseUserInfo(data);
				// Success is judged by a non-empty openid; a profile without an avatar URL
				// is still reported as success 213.
				if(weixinToken!=null){
					if (handler != null) {
                        Message msg = handler.obtainMessage(213);
                        msg.obj = weixinToken;
                        handler.sendMessage(msg);
                    }
				}else{
					if (handler != null) {
                        Message msg = handler.obtainMessage(214);
                        handler.sendMessage(msg);
                    }
				}
			}
		}
	};
	
	/**
	 * Only nickname, headimgurl and openid are filled in. Returns null when openid is empty or
	 * the JSON is malformed.
	 */
	private static WeiXinInfo parseUserInfo(String json){
        // The returned object fills only the profile fields; any token fields it has are left at
        // their defaults.
        WeiXinInfo weiXinInfo = new WeiXinInfo();
        JSONObject jsonObject;
        try {
            jsonObject = JSON.parseObject(json);
        } catch (Exception e) {
            return null;
        }
        // A parsed reply without an openid, for example an object holding only an error code, is
        // rejected here, not in onSuccess.
        if (jsonObject == null || TextUtils.isEmpty(jsonObject.getString("openid"))) {
            return null;
        }
        // fastjson's getString returns null for absent keys, so nickname may be null even in a 213
        // result.
        weiXinInfo.setNickname(jsonObject.getString("nickname"));
        weiXinInfo.setHeadimgurl(jsonObject.getString("headimgurl"));
        weiXinInfo.setOpenid(jsonObject.getString("openid"));
        return weiXinInfo;
	}
	
}
