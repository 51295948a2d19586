/*
 * A two-state switch view drawn from three bitmaps: an on track, an off track and a thumb. The
 * state is held in checked. setChecked changes it without notifying anyone, while a touch release
 * or performClick flips it and calls the listener. onDraw centers the track that matches the
 * state, then picks a thumb x from the touch position or the state and clamps it to the track's
 * left or right end. Each constructor loads the bitmaps and makes the view its own touch listener.
 */
package com.dangdang.original.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dangdang.original.R;

public class SlipPButton extends View implements View.OnTouchListener {

	// set by setChecked so the next draw puts the thumb on the checked side
	private boolean penddingState;
	/**
	 * Decoded once per view in initBitmaps. Their widths drive every thumb position computed in
	 * onDraw.
	 */
	private Bitmap onBitmap, offBitmap, thumbBitmap;
	private boolean checked = false;
	private boolean enabled = true;
	private boolean dragging = false;
	/**
	 * Last x seen in an ACTION_MOVE, in view coordinates; onDraw reads it only while dragging.
	 */
	private float touchX;
	private OnChangedListener changeListener;
	private boolean hasListener = false;
	/**
	 * Thumb slots at the two ends of the off track, measured from the track's own left edge; only
	 * their left edges are read.
	 */
	private Rect leftRect;
	private Rect rightRect;

	public SlipPButton(Context context) {
		super(context);
		initBitmaps();
	}

	public SlipPButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBitmaps();
	}

	public SlipPButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBitmaps();
	}

	private void initBitmaps() {
		onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_on);
		offBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_off);
		thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_thumb);
		leftRect = new Rect(0, 0, thumbBitmap.getWidth() , thumbBitmap.getHeight());
		// The right slot starts at the track width minus the thumb width, so the thumb's right
		// edge meets the track's; a 60-wide track and a 20-wide thumb give 40.
		rightRect = new Rect((offBitmap.getWidth() - thumbBitmap.getWidth()) , 0, offBitmap.getWidth(),
				thumbBitmap.getHeight());

		// Registering itself routes every touch on this view to onTouch.
		setOnTouchListener(this);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		hasListener = true;
		changeListener = listener;
	}

	/**
	 * The listener is not called from here; only a touch release or a click notifies it. The
	 * pending flag makes the next draw put the thumb on the right, then clears itself.
	 */
	public void setChecked(boolean isChecked) {
		checked = isChecked;
		penddingState = isChecked;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		float x = 0, y;
		canvas.drawColor(Color.TRANSPARENT);
		if (!checked) {
			canvas.drawBitmap(offBitmap, (getWidth() - offBitmap.getWidth()) / 2, (getHeight() - offBitmap.getHeight()) / 2,
					paint);
		} else {
			canvas.drawBitmap(onBitmap, (getWidth() - onBitmap.getWidth()) / 2, (getHeight() - onBitmap.getHeight()) / 2,
					paint);
		}

		// While dragging, x centers the thumb under the finger; the clamps below then snap values
		// near or past either end onto the track ends.
		if (dragging) {
			if (touchX >= onBitmap.getWidth()) {
				x = onBitmap.getWidth() - thumbBitmap.getWidth() / 2;
			} else if (touchX < 0) {
				x = 0;
			} else {
				x = touchX - thumbBitmap.getWidth() / 2;
			}
		} else {
			if (checked) {
				x = rightRect.left;
				canvas.drawBitmap(onBitmap, (getWidth() - onBitmap.getWidth()) / 2,
						(getHeight() - onBitmap.getHeight()) / 2, paint);
			} else {
				x = leftRect.left;
			}

		}
		// A pending checked state overrides the position with the right slot and draws the on
		// track, then clears itself so only one frame is forced.
		if (penddingState) {
			canvas.drawBitmap(onBitmap, (getWidth() - onBitmap.getWidth()) / 2, (getHeight() - onBitmap.getHeight()) / 2,
					paint);
			x = rightRect.left;
			penddingState = !penddingState;
		}

		// Example with a 100-wide view, 60-wide tracks and a 20-wide thumb: left slot 0 becomes
		// (100-60)/2 = 20; right slot 40 is above 60-20-2 = 38, so x becomes 100-20-20 = 60, the
		// track's right end.
		if (x <= 0) {

			x = (getWidth() - offBitmap.getWidth()) / 2;
			canvas.drawBitmap(offBitmap, (getWidth() - offBitmap.getWidth()) / 2, (getHeight() - offBitmap.getHeight()) / 2,
					paint);
		} else if (x > onBitmap.getWidth() - thumbBitmap.getWidth() - 2) {
			x = getWidth() - (getWidth() - offBitmap.getWidth()) / 2 - thumbBitmap.getWidth();
		}
		y = (getHeight() - thumbBitmap.getHeight()) / 2;
		canvas.drawBitmap(thumbBitmap, x, y, paint);
		
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Touches are consumed even when disabled, but nothing changes and nothing is redrawn.
		if (enabled) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_MOVE:
				touchX = motionEvent.getX();
				break;
			case MotionEvent.ACTION_UP:
				// Lifting the finger toggles through performClick, so a tap or a drag flips the
				// state once.
				dragging = false;
				performClick();
				break;
			}
			invalidate();
		}
		return true;
	}

	/**
	 * A click toggles the switch and tells the listener, as a touch release does (rows forward
	 * their clicks here).
	 */
	@Override
	public boolean performClick() {
		// super runs any OnClickListener and the accessibility click event before the toggle.
		super.performClick();
		if (enabled) {
			// The toggle happens before the listener call, so the listener receives the new state.
			checked = !checked;
			if (hasListener) {
				changeListener.onCheckedChanged(this, checked);
			}
			invalidate();
		}
		return true;
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		// Only the local flag changes; it gates toggling in onTouch and performClick.
		enabled = isEnabled;
	}

	public interface OnChangedListener {
		abstract void onCheckedChanged(SlipPButton view, boolean isChecked);
	}
}
