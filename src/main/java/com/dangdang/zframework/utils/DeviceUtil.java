package com.dangdang.zframework.utils;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;

/**
 * Sizes of the device. Display sizes are the app's current metrics (they follow the
 * orientation); screen sizes are the whole physical screen, system bars included.
 */
public class DeviceUtil {

	private static DeviceUtil instance;
	private final Context context;

	private DeviceUtil(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public static synchronized DeviceUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceUtil(context);
		}
		return instance;
	}

	public int getDisplayWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public int getDisplayHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public int getScreenWidth() {
		return getRealMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getRealMetrics().heightPixels;
	}

	private DisplayMetrics getRealMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getRealMetrics(metrics);
		return metrics;
	}

	/**
	 * Free bytes on the external storage, or on the data partition when no external storage is
	 * mounted.
	 */
	public static long getAvailableStorage() {
		File dir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = Environment.getExternalStorageDirectory();
		} else {
			dir = Environment.getDataDirectory();
		}
		return dir.getUsableSpace();
	}
}
