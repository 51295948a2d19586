/*
 * Unchecked exception that ends a download when response header validation fails.
 */
package com.dangdang.zframework.network.download;

public class HeaderException extends RuntimeException {

	public HeaderException(){
		super();
	}
	
	public HeaderException(String detailMessage) {
		super(detailMessage);
	}
}
