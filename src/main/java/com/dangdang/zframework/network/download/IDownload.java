/*
 * Declares what a download request supplies beyond IRequest: resume offset, known size,
 * destination file, tag, URL-parameter policy and download type. BaseDownload fixes the HTTP type,
 * byte data and the FILE download type, and GetDownload further fixes GET mode with an empty
 * parameter string.
 */
package com.dangdang.zframework.network.download;

import com.dangdang.zframework.network.IRequest;
import com.dangdang.zframework.network.RequestConstant;

import java.io.File;

/**
 * 【接口类】下载请求接口
 *
 */
public interface IDownload extends IRequest {
	
	public long getOffset();
	
	public long getTotalSize();
	
	public File getDestFile();
	
	public Object getTag();
	
	public boolean shouldAppendParams();
	
	public String getFullUrl();
	
	public DownloadConstant.DownloadType getDownloadType();

	public abstract class BaseDownload implements IDownload {

		@Override
		public final RequestConstant.HttpType getHttpType() {
			return RequestConstant.HttpType.HTTP;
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
		
		@Override
		public String getFullUrl() {
			String url = getUrl();
			// For POST the parameter string is appended directly to the URL.
			if(getHttpMode() == RequestConstant.HttpMode.POST){
				url += getParams();
			}
			return url;
		}
		
		@Override
		public final RequestConstant.DataType getDataType() {
			return RequestConstant.DataType.BYTE;
		}
		
		@Override
		public final DownloadConstant.DownloadType getDownloadType() {
			// Being final, this keeps every BaseDownload subclass off FILE_FROM_START, so
			// DownloadTask clears their files on retry only after non-connection failures.
			return DownloadConstant.DownloadType.FILE;
		}
	}

	public abstract class GetDownload extends BaseDownload{
		@Override
		public final RequestConstant.HttpMode getHttpMode() {
			return RequestConstant.HttpMode.GET;
		}

		@Override
		public final String getParams() {
			return "";
		}
	}
}
