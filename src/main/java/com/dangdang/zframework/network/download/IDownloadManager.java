package com.dangdang.zframework.network.download;

import org.apache.http.Header;

import java.io.File;

/**
 * Declares the manager contract: queue a download, register listeners keyed by a class, and look
 * up a queued download. It also holds the plain data objects handed to listeners: DownloadInfo
 * bundles a request's URL, tag, file, status and Progress, DownloadExp carries failure details,
 * and Progress holds the current and total byte counts.
 */
public interface IDownloadManager {
	public void enqueueDownload(final IDownload download);
	
	/**
	 * 添加监听器
	 */
	public void addListener(Class<?> clazz, IDownloadListener listener);
	
	public IDownload getDownload(IDownload download);

	public interface IDownloadListener {
		public void onFileTotalSize(DownloadInfo info);
		public void onDownloading(DownloadInfo info);
		public void onPauseDownload(DownloadInfo info);
		public void onDownloadFinish(DownloadInfo info);
		public void onDownloadFailed(DownloadInfo info, DownloadExp exp);
	}

	public class DownloadInfo {
		public String url;
		public Object tag;
		public Progress progress;
		public File file;
		public DownloadConstant.Status status;
		public IDownload download;
		@Override
		public String toString() {StringBuffer sb = new StringBuffer();
		// Only the URL and progress are printed.
		sb.append("[url=").append(url).append("],").append(progress);
		return sb.toString();}
	}

	public class DownloadExp {
		public int statusCode = 0;
		public String errMsg;
		public int responseCode;
		public Header[] headers;
		public DownloadExp() {};
		/**
		 * The byte parameter only selects this constructor, which presets status code 11.
		 */
		public DownloadExp(byte ignored) {
			statusCode = 11;
		}
		
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("[statusCode=").append(statusCode).append(", responseCode=").append(responseCode).append(", errMsg=").append(errMsg).append("]");
			return sb.toString();
		}
	}

	/**
	 * DownloadTask keeps one instance per task and updates it in place, so callbacks that keep the
	 * reference see later values; with an unknown size it holds 50 of 100.
	 */
	public class Progress {
		public long current;
		public long total;		
		@Override
		public String toString() {StringBuffer sb = new StringBuffer();
		sb.append("[progress=").append(current).append(", total=").append(total).append("]");
		return sb.toString();}
	}
}
