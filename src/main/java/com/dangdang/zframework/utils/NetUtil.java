package com.dangdang.zframework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dangdang.zframework.BaseApplication;

public class NetUtil {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * As isNetworkAvailable(Context), asked through the application; false before it exists.
	 */
	public static boolean isNetworkAvailable() {
		BaseApplication app = BaseApplication.getInstance();
		return app != null && isNetworkAvailable(app);
	}

	/**
	 * ConnectivityManager.TYPE_* of the active connected network, or -1 when there is none.
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
