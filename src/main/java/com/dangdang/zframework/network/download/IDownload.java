package com.dangdang.zframework.network.download;

import com.dangdang.zframework.network.IRequest;

import java.io.File;

/**
 * 【接口类】下载请求接口
 *
 */
public interface IDownload extends IRequest {
	
	/**
	 * Bytes already saved. A resumed download sends a Range starting here.
	 */
	public long getOffset();
	
	public long getTotalSize();
	
	public File getDestFile();
	
	public Object getTag();
	
	public boolean shouldAppendParams();
	
	public String getFullUrl();
	
	public DownloadConstant$DownloadType getDownloadType();
}
