package com.dangdang.zframework.network.command;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;

/**
 * A request whose JSON answer is mapped onto an object of the given class.
 */
public class JsonRequest<T> extends Request<T> {

	public JsonRequest(Class<T> clazz, OnCommandListener<T> listener) {
		super(DEFAULT_TIMEOUT, listener, clazz);
	}

	@Override
	public Object parseResponse(byte[] data) {
		try {
			return JSON.parseObject(new String(data, getEncoding()), getResultClass());
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
