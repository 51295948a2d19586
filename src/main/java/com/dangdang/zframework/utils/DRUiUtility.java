/*
 * Holds display facts for the app in a single lazily created instance: pixel size, density, and a
 * tablet flag derived from the diagonal in inches. The constructor reads metrics from the
 * application context. updateDisplayMetrics reads them again from an Activity's window, and both
 * paths share the same inch calculation. Static helpers cover full-screen flags, status bar height
 * and system brightness without needing the instance.
 */
package com.dangdang.zframework.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * <p>Title:UI相关的辅助类，支持UI的自适应 </p>
 */
public class DRUiUtility {
	private static volatile DRUiUtility instance = null;
	private Context context;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private float density = 0;
	private final int tabletThreshold = 7; // 7 inches
	private final double largeTabletThreshold = 8.0;
	private boolean tablet;
	private boolean largeTablet;
	/**
	 * Diagonal in inches, as computed by the last metrics read.
	 */
	private double screenSizeInches = 0;

	// 手机在系统中较小图标的宽高
	public int smallIconSize = 80;
	// 手机在系统中较大图标的宽高
	public int largeIconSize = 100;

	/**
	 * 得到本类的唯一实例
	 */
	public static synchronized DRUiUtility getInstance(Context context) {
		// The context only matters on the first call; later calls return the existing instance and
		// ignore their argument.
		if (instance == null) {
			instance = new DRUiUtility(context);
		}

		return instance;
	}

	private DRUiUtility(Context context) {
		super();
		this.context = context.getApplicationContext();
		// The application context must be an Application, or this cast throws. Icon sizes below
		// are scaled by density only here; for example, 80 at density 2.0 becomes 160 pixels.
		DisplayMetrics metrics = ((Application) this.context)
				.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		density = metrics.density;
		// density * 80
		smallIconSize = (int) (smallIconSize * density);
		largeIconSize = (int) (largeIconSize * density);
		// Diagonal pixels divided by dots per inch (160 × density) gives inches. Example:
		// 1080×1920 at density 3.0 is about 2203 px / 480 ≈ 4.6 inches, so not a tablet.
		double dpi = Math.sqrt(Math.pow(screenWidth, 2)
				+ Math.pow(screenHeight, 2))
				/ (160 * density);
		setScreenSize(dpi);
		screenSizeInches = dpi;
	}

	/**
	 * 根据尺寸信息确定是否为平板
	 */
	private void setScreenSize(double dpi) {
		largeTablet = false;
		// At 7 inches or more the device is a tablet; at 8 or more it is also a large tablet.
		if (dpi >= tabletThreshold) {
			tablet = true;
		} else {
			tablet = false;
		}
		if (dpi >= largeTabletThreshold) {
			largeTablet = true;
		}
	}

    public static void setFullScreen(Activity activity,boolean isFullScreen){
        if (isFullScreen){
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
	/**
	 * 从资源加载Bitmap，失败时返回null
	 */
	public final Bitmap loadBitmap(int res) {
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeResource(context.getResources(), res);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return bmp;
	}

	/**
	 * 判断是否平板 ，否则为手机
	 */
	public final boolean isTablet() {
		return tablet;
	}

	/**
	 * 取得屏幕的宽度
	 */
	public final int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * 更新屏幕宽高和比率
	 */
	public final void updateDisplayMetrics(Context act2) {
		// The argument must be an Activity, because it is cast to reach its WindowManager. A null
		// argument leaves every value unchanged. Icon sizes are not rescaled here.
		if (!(act2 == null)) {
			DisplayMetrics localDisplayMetrics = new DisplayMetrics();
			((Activity) act2).getWindowManager().getDefaultDisplay()
					.getMetrics(localDisplayMetrics);
			screenWidth = localDisplayMetrics.widthPixels;
			screenHeight = localDisplayMetrics.heightPixels;
			density = localDisplayMetrics.density;

			double dpi = Math.sqrt(Math.pow(screenWidth, 2)
					+ Math.pow(screenHeight, 2))
					/ (160 * density);
			setScreenSize(dpi);
			screenSizeInches = dpi;
		}
	}

	/**
	 * 取得屏幕的高度
	 */
	public final int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * 取得屏幕的比率
	 */
	public final float getDensity() {
		// Densities below 1.0 are reported as 1.0. getDpi still uses the raw value.
		if (density < 1.0f)
			return 1.0f;
		return density;
	}

	public final double getScreenSizeInches() {
		return screenSizeInches;
	}

	public final int getDpi() {
		return (int) (160 * density);
	}

	public final int getStatusBarHeight() {
		return getStatusBarHeightPx(context);
	}

	public static int getStatusBarHeightPx(Context context) {
		int result = 0;
		try {
			// Reads the status bar dimension id by reflection from the platform's internal
			// resource class. Any failure leaves the result at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			result = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}

	private static boolean isAutoBrightness(ContentResolver aContentResolver) {
		boolean automicBrightness = false;
		try {
			automicBrightness = Settings.System.getInt(aContentResolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE) == 1;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		return automicBrightness;
	}

	public static int getScreenBrightness(Context context){
		ContentResolver contentResolver=context.getContentResolver();
		int defVal=100;
		int value = defVal;
		try {
			// On any exception the default of 100 is returned.
			value = isAutoBrightness(contentResolver) ?
					Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 1)
					: Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0);
		} catch(Exception ex) {}
		return value;//0-255
	}
}
