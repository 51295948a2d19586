/*
 * Exchanges a WeChat OAuth authorization code for an access token by calling the WeChat API
 * directly over HTTPS as a plain StringRequest, not through OriginalStringRequest. buildUrl puts
 * the code together with the app id and secret from ShareConfig into the query. The listener set
 * in the constructor parses the reply into a WeiXinInfo. The handler gets 211 with that object
 * only when the reply has a non-empty access_token. A network failure, an empty body, unparseable
 * JSON or a missing token each send 212 with no obj.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.ddsharesdk.ShareConfig;
import com.dangdang.original.common.domain.WeiXinInfo;
import com.dangdang.zframework.network.RequestConstant;
import com.dangdang.zframework.network.command.OnCommandListener;
import com.dangdang.zframework.network.command.StringRequest;

/**
 * 微信登陆获取usertoken
 *
 */
public class GetWeixinTokenByCodeRequest extends StringRequest {
	private String code;

    Handler handler;

	public GetWeixinTokenByCodeRequest(String code,Handler handler) {
		super(null);
		// A null or empty code becomes an empty string, so the URL carries code= rather than the
		// text null.
		this.code = TextUtils.isEmpty(code) ? "" : code;
        this.handler = handler;

		setShouldCache(false);
		setCharset("utf-8");
		// listener is assigned by a field initializer, which Java runs before this constructor
		// body, so it is already non-null when registered here.
		setOnCommandListener(listener);
	}

	@Override
	public RequestConstant.HttpType getHttpType() {
		return RequestConstant.HttpType.HTTPS;
	}

	@Override
	public String buildUrl() {

		StringBuilder builder = new StringBuilder("https://api.weixin.qq.com/sns/oauth2/access_token?"
				+ "&grant_type=authorization_code");
		builder.append("&appid=" + ShareConfig.getWeixinAppId());
		builder.append("&secret=" + ShareConfig.getWeixinAppSecret());
		builder.append("&code=" + code);

		// The URL is stored through setUrl and also returned; each call rebuilds it from the
		// current fields.
		setUrl(builder.toString());
		return builder.toString();
	}

	private OnCommandListener<String> listener = new OnCommandListener<String>() {

		@Override
		public void onFailed(OnCommandListener.NetResult result) {
            if (handler != null) {
                // 212 carries no obj, so the handler gets no reason for the failure.
                Message msg = handler.obtainMessage(212);
                handler.sendMessage(msg);
            }
		}

		@Override
		public void onSuccess(String data, OnCommandListener.NetResult result) {
			if(TextUtils.isEmpty(data)){
				if (handler != null) {
                    Message msg = handler.obtainMessage(212);
                    handler.sendMessage(msg);
                }
			}else{
				WeiXinInfo weixinToken = parseWeixinToken(data);
				// A well-formed JSON reply with no access_token key parses to a WeiXinInfo with a
				// null token and still takes the 212 branch.
				if(weixinToken!=null&&!TextUtils.isEmpty(weixinToken.getAccess_token())){
					if (handler != null) {
                        Message msg = handler.obtainMessage(211);
                        msg.obj = weixinToken;
                        handler.sendMessage(msg);
                    }
				}else{
					if (handler != null) {
                        Message msg = handler.obtainMessage(212);
                        handler.sendMessage(msg);
                    }
				}
			}
		}
	};
	
	/**
	 * A body that does not parse to a JSON object gives null, which onSuccess sends as 212.
	 */
	private static WeiXinInfo parseWeixinToken(String json){
		WeiXinInfo weiXinInfo = new WeiXinInfo();
		JSONObject jsonObject;
		try {
			jsonObject = JSON.parseObject(json);
		} catch (Exception e) {
			return null;
		}
		if (jsonObject == null) {
			return null;
		}
		weiXinInfo.setAccess_token(jsonObject.getString("access_token"));
		// getLongValue yields 0 when expires_in is absent, so an expiry of 0 can mean the field
		// was missing.
		weiXinInfo.setExpires_in(jsonObject.getLongValue("expires_in"));
		weiXinInfo.setOpenid(jsonObject.getString("openid"));
		weiXinInfo.setRefresh_token(jsonObject.getString("refresh_token"));
		weiXinInfo.setScope(jsonObject.getString("scope"));
		return weiXinInfo;
	}
	
}
