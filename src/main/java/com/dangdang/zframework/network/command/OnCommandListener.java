package com.dangdang.zframework.network.command;

/**
 * Receives the outcome of a request. Both calls come on the queue's worker thread.
 */
public interface OnCommandListener<T> {

	/**
	 * The answer came with a 2xx status and was parsed into data.
	 */
	public void onSuccess(T data, NetResult netResult);

	/**
	 * The request could not be sent, the status was not 2xx, or the answer could not be parsed.
	 */
	public void onFailed(NetResult netResult);

	public static class NetResult {
		/**
		 * The URL the request built, without the public parameters.
		 */
		public String url;
		/**
		 * The HTTP status, or 0 when no answer came.
		 */
		public int code;
	}
}
