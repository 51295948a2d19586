/*
 * Base for pay requests: each is sent as POST, its URL is built from shared DDPayApp settings plus
 * the subclass's action, and its response bytes are handed back as a String.
 */
package com.dangdang.pay.request;

import com.dangdang.pay.DDPayApp;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.RequestConstant.HttpMode;
import com.dangdang.zframework.network.command.OnCommandListener;
import com.dangdang.zframework.network.command.Request;

import java.io.UnsupportedEncodingException;

public abstract class BasePayRequest extends Request {

	public BasePayRequest(OnCommandListener<String> listener) {
		super(20000, listener, String.class);
	}
	
	/**
	 * Decodes with the request's own encoding. An unsupported encoding is logged and gives an
	 * empty string instead of an exception.
	 */
	private String decodeBody(byte[] data) {
		String content;
		try {
			content = new String(data, getEncoding());
		} catch (UnsupportedEncodingException e) {
			LogM.log(e.toString());
			content = "";
		}
		return content;
	}

	@Override
	public final HttpMode getHttpMode() {		
		return HttpMode.POST;
	}

	@Override
	public final Object parseResponse(byte[] data) {
		return decodeBody(data);
	}
	
	/**
	 * No separator is added between the app id and "action=". For the action tenPay the URL ends
	 * with action=tenPay&channelId= followed by the partner key.
	 */
	@Override
	public final String getUrl() {
		StringBuilder sb = new StringBuilder(DDPayApp.getInstance().getAppId());
		sb.append("action=").append(getAction());
		sb.append("&channelId=").append(DDPayApp.getInstance().getPartnerKey());
		
		return sb.toString();
	}

	protected abstract String getAction();
}
