package com.dangdang.zframework.network.download;

/**
 * Receives lifecycle events for downloads, each with the matching DownloadInfo.
 */
public interface IDownloadManager$IDownloadListener {
	public void onPause(IDownloadManager$DownloadInfo info);
	public void onError(IDownloadManager$DownloadInfo info, IDownloadManager$DownloadExp exp);
	public void onComplete(IDownloadManager$DownloadInfo info);
	public void onStart(IDownloadManager$DownloadInfo info);
	public void onCancel(IDownloadManager$DownloadInfo info);
}
