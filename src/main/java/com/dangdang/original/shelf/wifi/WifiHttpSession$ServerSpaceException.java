package com.dangdang.original.shelf.wifi;

/**
 * 表示服务器端的空间不足，向客户端传递
 * 
 */
class WifiHttpSession$ServerSpaceException extends Exception {
	final WifiHttpSession session;

	public WifiHttpSession$ServerSpaceException(WifiHttpSession session) {
		this.session = session;
	}

}
