/*
 * Throwable that keeps an error code and the failing URL alongside the message.
 */
package com.dangdang.ddsharesdk.sinaapi;

public class DialogError extends Throwable {

	private int errorCode;
	private String failingUrl;

	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
		this.errorCode = errorCode;
		this.failingUrl = failingUrl;
	}
}
