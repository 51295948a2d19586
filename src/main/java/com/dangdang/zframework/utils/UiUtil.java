package com.dangdang.zframework.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dangdang.zframework.BaseApplication;

/**
 * Toasts, sizes and the soft keyboard. Toasts use the application and may be asked for from any
 * thread; they are shown on the main thread.
 */
public class UiUtil {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void showToast(String text) {
		show(text, -1);
	}

	public static void showToast(int resId) {
		show(BaseApplication.getInstance().getString(resId), -1);
	}

	/**
	 * Shows the toast at the given gravity, e.g. Gravity.CENTER.
	 */
	public static void showToast(String text, int gravity) {
		show(text, gravity);
	}

	public static void showToast(int resId, int gravity) {
		show(BaseApplication.getInstance().getString(resId), gravity);
	}

	private static void show(final String text, final int gravity) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT);
				if (gravity != -1) {
					toast.setGravity(gravity, 0, 0);
				}
				toast.show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}

	public static int dip2px(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	public static void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Hides the keyboard of the activity's focused view, or of its window when nothing has focus.
	 */
	public static void hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftInput(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
