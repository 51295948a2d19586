package com.dangdang.original.reader.config;

public class DictConfig$DictStatus {
	
	/**
	 * Always false, and DictConfig.isDictEnabled returns this value.
	 */
	public static boolean isEnabled() {
		return false;
	}
}
