package com.dangdang.original.reader.view.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A vertical scroll container of the reader screen that tells its listener when scrolling starts
 * and when it has come to rest.
 */
public class ReaderScrollView extends ScrollView {

	/**
	 * Scrolling stopped after this many ms without movement.
	 */
	private static final int IDLE_DELAY = 100;

	private OnScrollListener scrollListener;

	private boolean scrolling;

	private final Runnable idleCheck = new Runnable() {
		@Override
		public void run() {
			scrolling = false;
			if (scrollListener != null) {
				scrollListener.onScrollComplete(new ScrollEvent(ScrollEvent.STATE_IDLE, getScrollY()));
			}
		}
	};

	public ReaderScrollView(Context context) {
		super(context);
	}

	public ReaderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setOnScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (!scrolling) {
			scrolling = true;
			if (scrollListener != null) {
				scrollListener.onScrollStart(new ScrollEvent(ScrollEvent.STATE_SCROLLING, t));
			}
		}
		removeCallbacks(idleCheck);
		postDelayed(idleCheck, IDLE_DELAY);
	}

	/**
	 * A change of the scroll state, with the scroll position in pixels.
	 */
	public static class ScrollEvent {
		public static final int STATE_IDLE = 0;

		public static final int STATE_SCROLLING = 1;

		public final int state;

		public final int scrollY;

		public ScrollEvent(int state, int scrollY) {
			this.state = state;
			this.scrollY = scrollY;
		}
	}

	public interface OnScrollListener {
		void onScrollStart(ScrollEvent event);

		void onScrollComplete(ScrollEvent event);
	}
}
