package com.dangdang.zframework.network.command;

import com.dangdang.zframework.network.IRequest;
import com.dangdang.zframework.network.RequestConstant;

import java.net.HttpURLConnection;

/**
 * One HTTP request run by RequestQueueManager. The queue sends buildUrl() (plus the public
 * parameters) with getHttpMode(); a POST carries getParams() as its body. The answer goes through
 * parseResponse and then to the listener.
 */
public abstract class Request<T> implements IRequest {

	static final int DEFAULT_TIMEOUT = 20 * 1000;

	private int timeout = DEFAULT_TIMEOUT;
	private OnCommandListener<T> listener;
	private final Class<T> clazz;
	private String url;
	private RequestConstant.HttpMode httpMode = RequestConstant.HttpMode.GET;
	private String charset = "utf-8";
	private boolean shouldCache = false;
	private boolean handleError = true;
	private boolean showDialog = true;
	private volatile boolean cancelled = false;
	/**
	 * The connection in use while the request runs, so cancel() can close it.
	 */
	volatile HttpURLConnection connection;

	public Request() {
		this.clazz = null;
	}

	public Request(int timeoutMs, OnCommandListener<T> listener, Class<T> clazz) {
		this.timeout = timeoutMs;
		this.listener = listener;
		this.clazz = clazz;
	}

	/**
	 * Turns the answer's bytes into the object handed to onSuccess. A null result is reported
	 * through onFailed.
	 */
	public abstract Object parseResponse(byte[] data);

	public void setOnCommandListener(OnCommandListener<T> listener) {
		this.listener = listener;
	}

	final OnCommandListener<T> getOnCommandListener() {
		return listener;
	}

	protected final Class<T> getResultClass() {
		return clazz;
	}

	/**
	 * The URL to send; by default the one given to setUrl.
	 */
	public String buildUrl() {
		return getUrl();
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getUrl() {
		return url;
	}

	public void setHttpMode(RequestConstant.HttpMode httpMode) {
		this.httpMode = httpMode;
	}

	@Override
	public RequestConstant.HttpMode getHttpMode() {
		return httpMode;
	}

	@Override
	public RequestConstant.HttpType getHttpType() {
		return RequestConstant.HttpType.HTTP;
	}

	@Override
	public RequestConstant.DataType getDataType() {
		return RequestConstant.DataType.BYTE;
	}

	@Override
	public String getParams() {
		return "";
	}

	/**
	 * Whether the queue appends DangDangParams' public parameters to the URL.
	 */
	protected boolean shouldAppendParams() {
		return true;
	}

	/**
	 * Charset of the POST body, of non-ASCII characters in the URL and of a text answer.
	 */
	public String getEncoding() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * Lets the connection use the HTTP cache for this request.
	 */
	public void setShouldCache(boolean shouldCache) {
		this.shouldCache = shouldCache;
	}

	final boolean shouldCache() {
		return shouldCache;
	}

	public void setHandleError(boolean handleError) {
		this.handleError = handleError;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	final int getTimeout() {
		return timeout;
	}

	/**
	 * Stops the request: its listener is not called any more.
	 */
	public void cancel() {
		cancelled = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	final boolean isCancelled() {
		return cancelled;
	}

	final void resetCancel() {
		cancelled = false;
	}
}
