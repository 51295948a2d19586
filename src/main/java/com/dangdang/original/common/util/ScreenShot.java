package com.dangdang.original.common.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Pictures of what an activity shows, for blurred backgrounds.
 */
public class ScreenShot {

	/**
	 * The activity's window below the status bar, or null while the window has no size yet.
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		View decorView = activity.getWindow().getDecorView();
		Rect frame = new Rect();
		decorView.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = Math.max(0, frame.top);
		int width = decorView.getWidth();
		int height = decorView.getHeight() - statusBarHeight;
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(0, -statusBarHeight);
		decorView.draw(canvas);
		return bitmap;
	}
}
