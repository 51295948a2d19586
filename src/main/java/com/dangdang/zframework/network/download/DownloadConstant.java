package com.dangdang.zframework.network.download;

/**
 * Download states and download types.
 */
public class DownloadConstant {

	public enum Status {
		UNSTART, WAIT, PENDING, DOWNLOADING, PAUSE, RESUME, FINISH, FAILED
	}

	/**
	 * FILE resumes from the bytes already saved; FILE_FROM_START clears the file before a retry.
	 */
	public enum DownloadType {
		FILE, FILE_FROM_START
	}
}
