/*
 * Checks whether mounted external storage has room, by multiplying block size by the count of free
 * blocks.
 */
package com.dangdang.zframework.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MemoryStatus {
	
	
	public static boolean hasEnoughSpace() {
		long dddSize = 10 * 1024 * 1024;// 所需的最小可用空间
		long saveSize = 1024 * 1024;
		// After reserving 1 MB, more than 10 MB must remain, so above 11 MB in total. An unmounted
		// card (-1) or a failed stat (0) gives false.
		return getAvailableExternalBytes() - saveSize > dddSize ? true : false;
	}
	
	
	private static long getAvailableExternalBytes() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 获取可用存储空间
			long size = 0;
			long availableBlocks = 0;
			StatFs stat;
			try {
				File fl = Environment.getExternalStorageDirectory();
				stat = new StatFs(fl.getPath());
				size = stat.getBlockSize();
				availableBlocks = stat.getAvailableBlocks();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return size * availableBlocks;
		} else {
			return -1;
		}
	}
}
