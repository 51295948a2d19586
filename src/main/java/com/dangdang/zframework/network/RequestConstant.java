package com.dangdang.zframework.network;

public class RequestConstant {

	public enum HttpMode {
		GET, POST
	}

	public enum HttpType {
		HTTP, HTTPS
	}

	/**
	 * Form of the data read from the server.
	 */
	public enum DataType {
		BYTE
	}
}
