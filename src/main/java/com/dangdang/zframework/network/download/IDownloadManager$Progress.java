package com.dangdang.zframework.network.download;

/**
 * When the size is unknown, total is 100 and current is 50.
 */
public class IDownloadManager$Progress {
	public long current;
	public long total;		
	@Override
	public String toString() {StringBuffer sb = new StringBuffer();
	sb.append("[progress=").append(current).append(", total=").append(total).append("]");
	return sb.toString();}
}
