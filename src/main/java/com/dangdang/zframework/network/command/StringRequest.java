package com.dangdang.zframework.network.command;

import java.io.UnsupportedEncodingException;

/**
 * A request whose answer is read as text in the request's charset.
 */
public class StringRequest extends Request<String> {

	public StringRequest() {
		super();
	}

	public StringRequest(OnCommandListener<String> listener) {
		super();
		setOnCommandListener(listener);
	}

	@Override
	public Object parseResponse(byte[] data) {
		try {
			return new String(data, getEncoding());
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
