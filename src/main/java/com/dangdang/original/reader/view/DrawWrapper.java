package com.dangdang.original.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dangdang.zframework.utils.DRUiUtility;

/**
 * Draws the marks over a page: note underlines and icons, the selection shade and its handles,
 * and search hits.
 */
public class DrawWrapper {
	private static final int LINE_COLOR = 0xFFE5533C;

	private static final int SHADOW_COLOR = 0x553399FF;

	private static final int HANDLE_COLOR = 0xFF3399FF;

	/**
	 * Search hit colours by hit type.
	 */
	private static final int[] SEARCH_COLORS = { 0x66FFD200, 0x66FF8A00 };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float density = 1.0f;

	public final void setContext(Context context) {
		density = DRUiUtility.getInstance(context).getDensity();
	}

	public final void drawLine(Canvas canvas, float startX, float startY, float endX, float endY) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(density);
		paint.setColor(LINE_COLOR);
		canvas.drawLine(startX, startY, endX, endY, paint);
	}

	public final void drawRect(Canvas canvas, int left, int top, int right, int bottom) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(SHADOW_COLOR);
		canvas.drawRect(left, top, right, bottom, paint);
	}

	/**
	 * Draws a selection handle: a bar from (startX, startY) to (endX, endY) with a knob of the
	 * given radius, above the bar for the start handle and below it for the end handle.
	 */
	public final void drawShadow(Canvas canvas, int startX, int startY, int endX, int endY, int radius,
			boolean isStart) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(density);
		paint.setColor(HANDLE_COLOR);
		canvas.drawLine(startX, startY, endX, endY, paint);
		paint.setStyle(Paint.Style.FILL);
		if (isStart) {
			canvas.drawCircle(startX, startY - radius, radius, paint);
		} else {
			canvas.drawCircle(endX, endY + radius, radius, paint);
		}
	}

	public final void drawSearchRect(Canvas canvas, int left, int top, int right, int bottom, int type) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(SEARCH_COLORS[Math.abs(type) % SEARCH_COLORS.length]);
		canvas.drawRect(left, top, right, bottom, paint);
	}

	public final void drawNoteBitmap(Canvas canvas, Bitmap bitmap, float left, float top) {
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, left, top, paint);
		}
	}
}
