package com.dangdang.original.common.domain;

import java.io.Serializable;

/**
 * WeChat sign-in data: the OAuth token reply and the user info reply. Names follow WeChat's JSON
 * keys, hence the underscores.
 */
public class WeiXinInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String access_token;
	/**
	 * From WeChat: seconds the token stays valid. Read back from the settings it holds the
	 * absolute expiry in ms.
	 */
	private long expires_in;
	private String refresh_token;
	private String openid;
	private String scope;
	private String nickname;
	private String headimgurl;

	public String getAccess_token() {
		return access_token;
	}

	public long getExpires_in() {
		return expires_in;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public String getNickname() {
		return nickname;
	}

	public String getOpenid() {
		return openid;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public String getScope() {
		return scope;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setExpires_in(long expires_in) {
		this.expires_in = expires_in;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}
}
