package com.dangdang.zframework.network.download;

import com.dangdang.zframework.network.RequestConstant$HttpMode;

/**
 * GET downloads carry no separate params, so everything is in the URL.
 */
public abstract class IDownload$GetDownload extends IDownload$BaseDownload{
	@Override
	public final RequestConstant$HttpMode getHttpMode() {
		return RequestConstant$HttpMode.GET;
	}

	@Override
	public final String getParams() {
		return "";
	}
}
