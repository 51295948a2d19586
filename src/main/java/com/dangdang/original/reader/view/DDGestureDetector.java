package com.dangdang.original.reader.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.dangdang.original.reader.view.window.FloatingWindow;
import com.dangdang.original.reader.view.window.NoteWindow;

/**
 * Turns the touches on the read layout into reader gestures: press, tap, drag and release, and a
 * long press that starts a text selection, which is then dragged and released.
 */
public class DDGestureDetector {

	private final IReadLayout readLayout;

	private final int touchSlop;

	private final int minFlingVelocity;

	private final int longPressTimeout;

	private IGestureDectetorListener listener;

	private VelocityTracker velocityTracker;

	private int downX;

	private int downY;

	private boolean pressed;

	private boolean moved;

	/**
	 * True once a long press started a selection; the rest of the touch drags it.
	 */
	private boolean selecting;

	private final Runnable longPressTask = new Runnable() {
		@Override
		public void run() {
			if (pressed && !moved && listener != null) {
				selecting = listener.onFingerLongPress(downX, downY);
			}
		}
	};

	public DDGestureDetector(Context context, IReadLayout readLayout) {
		this.readLayout = readLayout;
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		longPressTimeout = ViewConfiguration.getLongPressTimeout();
	}

	/**
	 * Drops a pending long press, e.g. when a second finger comes down.
	 */
	public final void cancelLongPress() {
		readLayout.removeCallbacks(longPressTask);
	}

	/**
	 * Passes one touch event of the read layout on to the listener.
	 */
	public final boolean onTouchEvent(MotionEvent event, IGestureDectetorListener l) {
		if (l == null) {
			return false;
		}
		listener = l;
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			pressed = true;
			moved = false;
			selecting = false;
			readLayout.postDelayed(longPressTask, longPressTimeout);
			l.onFingerPress(x, y);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			cancelLongPress();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!pressed) {
				break;
			}
			if (!moved && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
				moved = true;
				cancelLongPress();
			}
			if (selecting) {
				l.onFingerMoveAfterLongPress(x, y);
			} else if (moved) {
				l.onFingerMove(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!pressed) {
				break;
			}
			cancelLongPress();
			pressed = false;
			if (selecting) {
				selecting = false;
				l.onFingerReleaseAfterLongPress(x, y);
			} else if (moved) {
				velocityTracker.computeCurrentVelocity(1000);
				boolean fling = Math.abs(velocityTracker.getXVelocity()) > minFlingVelocity;
				l.onFingerRelease(x, y, fling);
			} else {
				l.onFingerSingleTap(x, y, event.getEventTime());
			}
			recycleTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelLongPress();
			if (pressed) {
				pressed = false;
				selecting = false;
				l.onFingerRelease(x, y, false);
			}
			recycleTracker();
			break;
		default:
			break;
		}
		return true;
	}

	private void recycleTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * The reader's answers to the gestures, and the text selection they make.
	 */
	public interface IGestureDectetorListener {

		public boolean onFingerPress(int x, int y);

		/**
		 * A touch that did not move and was not held; time is the event time in ms.
		 */
		public boolean onFingerSingleTap(int x, int y, long time);

		public boolean onFingerMove(int x, int y);

		/**
		 * The end of a drag; fling is true when the finger was still moving fast sideways.
		 */
		public boolean onFingerRelease(int x, int y, boolean fling);

		/**
		 * Returns true when the press selected text, so that the touch goes on as a selection.
		 */
		public boolean onFingerLongPress(int x, int y);

		public boolean onFingerMoveAfterLongPress(int x, int y);

		public boolean onFingerReleaseAfterLongPress(int x, int y);

		public boolean hasSelection();

		public void clearSelection();

		/**
		 * Closes the reader's windows; with isLongPressedEvent also ends a selection.
		 */
		public void dismissWindow(boolean isLongPressedEvent);

		/**
		 * The text of the page on screen.
		 */
		public String getSelectionText();

		public void onConfigChanged();

		public FloatingWindow.IFloatingOperation getFloatingOperation();

		public NoteWindow.INoteWindowOperation getNoteWindowOperation();
	}
}
