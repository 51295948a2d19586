package com.dangdang.original.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A download ring: a track with an arc for the percent done and the percent in the middle. While
 * the download is stopped (not started, paused or failed) the arc is grey and the middle shows a
 * pause mark instead of the percent. The boolean of setProgress and setComplete says whether the
 * caller is on the UI thread; download callbacks are not, and the ring then redraws by posting.
 */
public class RoundProgressBar extends View {

	private static final int TRACK_COLOR = 0x66FFFFFF;
	private static final int PROGRESS_COLOR = 0xFFE84C3D;
	private static final int STOPPED_COLOR = 0xFFAAAAAA;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final float ringWidth;
	private int progress;
	private boolean stopped;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
	}

	/**
	 * Shows percent (0-100) as a running download.
	 */
	public final void setProgress(int percent, boolean uiThread) {
		progress = percent;
		stopped = false;
		redraw(uiThread);
	}

	/**
	 * Shows the download as stopped, keeping its percent.
	 */
	public final void setComplete(boolean uiThread) {
		stopped = true;
		redraw(uiThread);
	}

	/**
	 * Shows the download as stopped (UI thread).
	 */
	public final void pause() {
		stopped = true;
		invalidate();
	}

	private void redraw(boolean uiThread) {
		if (uiThread) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - ringWidth / 2;
		if (radius <= 0) {
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(TRACK_COLOR);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(stopped ? STOPPED_COLOR : PROGRESS_COLOR);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);

		paint.setStyle(Paint.Style.FILL);
		if (stopped) {
			// Two upright bars.
			float barWidth = radius / 4;
			float barHeight = radius * 0.8f;
			paint.setColor(STOPPED_COLOR);
			canvas.drawRect(cx - barWidth * 1.5f, cy - barHeight / 2, cx - barWidth / 2, cy + barHeight / 2, paint);
			canvas.drawRect(cx + barWidth / 2, cy - barHeight / 2, cx + barWidth * 1.5f, cy + barHeight / 2, paint);
		} else {
			paint.setColor(Color.WHITE);
			paint.setTextSize(radius * 0.7f);
			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(progress + "%", cx, cy - (fm.ascent + fm.descent) / 2, paint);
		}
	}
}
