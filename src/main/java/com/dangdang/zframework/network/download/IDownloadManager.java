package com.dangdang.zframework.network.download;

/**
 * Entry point for queueing downloads and registering listeners keyed by class.
 */
public interface IDownloadManager {
	public void enqueueDownload(final IDownload download);
	
	/**
	 * 添加监听器
	 */
	public void addListener(Class<?> clazz, IDownloadManager$IDownloadListener listener);
	
	public IDownload getDownload(IDownload download);
}
