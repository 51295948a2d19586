package com.dangdang.zframework.network.download;

import java.io.File;

public class IDownloadManager$DownloadInfo {
	public String url;
	public Object tag;
	public IDownloadManager$Progress progress;
	public File file;
	public DownloadConstant$Status status;
	public IDownload download;
	/**
	 * Only url and progress are printed. The other fields are left out.
	 */
	@Override
	public String toString() {StringBuffer sb = new StringBuffer();
	sb.append("[url=").append(url).append("],").append(progress);
	return sb.toString();}
}
