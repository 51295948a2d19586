package com.dangdang.zframework.network.download;

/**
 * Called when the destination file cannot be opened, positioned or written.
 */
public interface DownloadTask$OperatorCallback {
	public void onError();
}
