package com.dangdang.zframework.network.download;

import org.apache.http.Header;

public class IDownloadManager$DownloadExp {
	public int statusCode = 0;
	public String errMsg;
	public int responseCode;
	public Header[] headers;
	public IDownloadManager$DownloadExp() {};
	/**
	 * The byte argument is ignored. This constructor only presets statusCode to 11.
	 */
	public IDownloadManager$DownloadExp(byte ignored) {
		statusCode = 11;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[statusCode=").append(statusCode).append(", responseCode=").append(responseCode).append(", errMsg=").append(errMsg).append("]");
		return sb.toString();
	}
}
