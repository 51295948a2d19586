package com.dangdang.zframework.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Client facts sent with every request: the channel, server version and push key come from the
 * manifest's application meta-data ("channelId", "serverVersion", "api_key"), the client version
 * from the package, the ids from the system. A missing value reads as "".
 */
public class ConfigManager {

	private final Context context;

	public ConfigManager(Context context) {
		this.context = context;
	}

	public String getChannelId() {
		return getMetaData("channelId");
	}

	public String getServerVersion() {
		return getMetaData("serverVersion");
	}

	public String getPushApiKey() {
		return getMetaData("api_key");
	}

	/**
	 * The package's versionName.
	 */
	public String getClientVersion() {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name != null ? name : "";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The device's ANDROID_ID.
	 */
	public String getDeviceId() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : "";
	}

	public String getMacAddress() {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			// no wifi service or no permission
		}
		return "";
	}

	/**
	 * The Android release, e.g. "4.1.2".
	 */
	public static String getClientOs() {
		return Build.VERSION.RELEASE;
	}

	private String getMetaData(String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// A numeric value is stored as a number, so it is read as an Object.
			if (metaData != null && metaData.get(key) != null) {
				return String.valueOf(metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
