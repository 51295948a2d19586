package com.dangdang.zframework.network.download;

import com.dangdang.zframework.network.RequestConstant$DataType;
import com.dangdang.zframework.network.RequestConstant$HttpMode;
import com.dangdang.zframework.network.RequestConstant$HttpType;

/**
 * Defaults for plain HTTP downloads: byte data, FILE type and public params appended to the URL.
 */
public abstract class IDownload$BaseDownload implements IDownload {

	@Override
	public final RequestConstant$HttpType getHttpType() {
		return RequestConstant$HttpType.HTTP;
	}
	
	/**
	 * 附加信息，可设置为任何对象，作为一个标记使用
	 */
	@Override
	public Object getTag() {
		return null;
	}
	
	@Override
	public boolean shouldAppendParams() {
		return true;
	}
	
	/**
	 * Only POST mode appends getParams() to the URL. Other modes return the URL unchanged.
	 */
	@Override
	public String getFullUrl() {
		String url = getUrl();
		if(getHttpMode() == RequestConstant$HttpMode.POST){
			url += getParams();
		}
		return url;
	}
	
	@Override
	public final RequestConstant$DataType getDataType() {
		return RequestConstant$DataType.BYTE;
	}
	
	@Override
	public final DownloadConstant$DownloadType getDownloadType() {
		return DownloadConstant$DownloadType.FILE;
	}
}
