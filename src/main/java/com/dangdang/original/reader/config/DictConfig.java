package com.dangdang.original.reader.config;

import android.content.Context;
import android.content.SharedPreferences;

public class DictConfig {
	private Context context;
	
	public DictConfig(Context context) {
		this.context = context;
	}
	
	/**
	 * Opens the preferences file named after the package; the result comes from DictStatus alone
	 * and is false.
	 */
	public final boolean isDictEnabled() {
    	// 配置存放路劲
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// the stored status is read but does not affect the result
		sp.getInt("dictstatus", -1);
		return DictStatus.isEnabled();
    }

	public static class DictStatus {
	
		/**
		 * Always false, and DictConfig.isDictEnabled returns this value.
		 */
		public static boolean isEnabled() {
			return false;
		}
	}
}
