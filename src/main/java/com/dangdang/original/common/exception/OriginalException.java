/*
 * Unchecked exception type offering a no-argument and a message-only constructor.
 */
package com.dangdang.original.common.exception;

public class OriginalException extends RuntimeException {
	
	public OriginalException() {
		super();
	}
	
	public OriginalException(String message) {
		super(message);
	}

}
