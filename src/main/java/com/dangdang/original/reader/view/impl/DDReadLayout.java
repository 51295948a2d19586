package com.dangdang.original.reader.view.impl;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dangdang.original.reader.adapter.IPageAdapter;
import com.dangdang.original.reader.adapter.IPageAdapter.DPageIndex;
import com.dangdang.original.reader.domain.NoteHolder;
import com.dangdang.original.reader.view.DDGestureDetector;
import com.dangdang.original.reader.view.IPageView;
import com.dangdang.original.reader.view.IReadLayout;
import com.dangdang.original.reader.view.Scroller;

/**
 * Holds the previous, current and next page side by side, one screen width apart, and turns
 * pages: by dragging them with the finger, or by sliding them when a page turn is asked for.
 * The page views come from the page adapter; after each turn the adapter is told which page is
 * shown and the pages beside it are made anew.
 */
public class DDReadLayout extends IReadLayout {
	private static final int PREVIOUS = 0;

	private static final int CURRENT = 1;

	private static final int NEXT = 2;

	private static final DPageIndex[] SLOTS = { DPageIndex.Previous, DPageIndex.Current, DPageIndex.Next };

	private static final int TURN_DURATION = 400;

	private final IPageView[] pages = new IPageView[3];

	private IPageAdapter adapter;

	private DDGestureDetector detector;

	private DDGestureDetector.IGestureDectetorListener gestureListener;

	private final Scroller scroller;

	/**
	 * How far the pages are moved sideways; negative toward the next page.
	 */
	private int offset;

	private int dragStartX;

	private boolean animating;

	private int animationStart;

	/**
	 * The page being turned to by the running animation, or null when the pages slide back.
	 */
	private DPageIndex turnTarget;

	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			offset = animationStart + scroller.getCurrX();
			layoutPages();
			if (more && !scroller.isFinished()) {
				postDelayed(this, 16);
			} else {
				endAnimation();
			}
		}
	};

	public DDReadLayout(Context context) {
		super(context);
		scroller = new Scroller(context, null);
	}

	@Override
	public final void setAdapter(IPageAdapter adapter) {
		finishAnimation();
		this.adapter = adapter;
		if (adapter == null) {
			refreshPages();
		} else {
			reloadPages();
		}
	}

	@Override
	public final void setGestureDetector(DDGestureDetector detector,
			DDGestureDetector.IGestureDectetorListener listener) {
		this.detector = detector;
		this.gestureListener = listener;
	}

	@Override
	public final DDGestureDetector.IGestureDectetorListener getGestureListener() {
		return gestureListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (detector != null && gestureListener != null) {
			return detector.onTouchEvent(event, gestureListener);
		}
		return super.onTouchEvent(event);
	}

	private int pageWidth() {
		return getWidth() > 0 ? getWidth() : getScreenWidth();
	}

	/**
	 * Starts a drag at x: a running turn is finished first and the pages stand in place.
	 */
	@Override
	public final void scrollToPoint(int x, int y) {
		finishAnimation();
		dragStartX = x;
		offset = 0;
		layoutPages();
	}

	/**
	 * Moves the pages with a dragging finger now at x.
	 */
	@Override
	public final boolean isPointInPage(int x, int y) {
		if (animating) {
			return false;
		}
		int width = pageWidth();
		offset = Math.max(-width, Math.min(width, x - dragStartX));
		layoutPages();
		return true;
	}

	/**
	 * Ends a drag at x: the page turns when the drag went a quarter of the page, or was flung,
	 * and the adapter lets the page be turned to; otherwise the pages slide back.
	 */
	@Override
	public final void snapToPage(int x, boolean fling) {
		if (animating) {
			return;
		}
		int dx = x - dragStartX;
		if (offset == 0 && dx == 0) {
			return;
		}
		DPageIndex target = dx < 0 ? DPageIndex.Next : DPageIndex.Previous;
		boolean far = Math.abs(dx) > pageWidth() / 4 || fling;
		if (far && adapter != null && adapter.isPageLoaded(target)) {
			startTurn(target);
		} else {
			startTurn(null);
		}
	}

	/**
	 * Turns one page, toward the next page when x lies in the right half of the layout, else
	 * toward the previous one; noAnimation turns at once. Returns false when the adapter does not
	 * let the page be turned to.
	 */
	@Override
	public final boolean isPageVisible(int x, boolean noAnimation) {
		if (adapter == null) {
			return false;
		}
		finishAnimation();
		DPageIndex target = x >= pageWidth() / 2 ? DPageIndex.Next : DPageIndex.Previous;
		if (!adapter.isPageLoaded(target)) {
			return false;
		}
		if (noAnimation) {
			completeTurn(target);
		} else {
			offset = 0;
			startTurn(target);
		}
		return true;
	}

	private void startTurn(DPageIndex target) {
		int end = target == DPageIndex.Next ? -pageWidth() : target == DPageIndex.Previous ? pageWidth() : 0;
		turnTarget = target;
		animationStart = offset;
		animating = true;
		scroller.startScroll(end - offset, TURN_DURATION);
		post(animationStep);
	}

	private void finishAnimation() {
		if (animating) {
			endAnimation();
		}
	}

	private void endAnimation() {
		removeCallbacks(animationStep);
		animating = false;
		// Runs the scroller to its end, which also readies it for the next turn.
		while (scroller.computeScrollOffset()) {
			// next step
		}
		DPageIndex target = turnTarget;
		turnTarget = null;
		if (target != null) {
			completeTurn(target);
		} else {
			offset = 0;
			layoutPages();
		}
	}

	/**
	 * The page beside the current one becomes the current page: the adapter moves to it, and the
	 * views move one place over, the view on the far side being reused for the new neighbour.
	 */
	private void completeTurn(DPageIndex target) {
		adapter.releasePage(target);
		if (target == DPageIndex.Next) {
			IPageView recycled = pages[PREVIOUS];
			pages[PREVIOUS] = pages[CURRENT];
			pages[CURRENT] = pages[NEXT];
			pages[NEXT] = recycled;
		} else {
			IPageView recycled = pages[NEXT];
			pages[NEXT] = pages[CURRENT];
			pages[CURRENT] = pages[PREVIOUS];
			pages[PREVIOUS] = recycled;
		}
		offset = 0;
		// The new current page was made for this position as the neighbour, so it keeps what it
		// shows, a selection drawn on it included.
		if (pages[CURRENT] == null) {
			rebuild(CURRENT);
		}
		rebuild(PREVIOUS);
		rebuild(NEXT);
		layoutPages();
	}

	/**
	 * Asks the adapter for the page of one place, reusing the view there.
	 */
	private void rebuild(int slot) {
		if (adapter == null) {
			return;
		}
		IPageView old = pages[slot];
		IPageView view = adapter.createPageView(SLOTS[slot], (View) old, this);
		// One view can stand in one place only; the end page may be asked for twice.
		for (int i = 0; i < pages.length; i++) {
			if (i != slot && pages[i] == view) {
				view = null;
			}
		}
		if (old != view) {
			if (old != null && !isInOtherSlot(old, slot)) {
				removeView(old);
			}
			if (view != null) {
				if (view.getParent() instanceof ViewGroup && view.getParent() != this) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				if (view.getParent() == null) {
					addView(view);
				}
			}
		}
		pages[slot] = view;
	}

	private boolean isInOtherSlot(IPageView view, int slot) {
		for (int i = 0; i < pages.length; i++) {
			if (i != slot && pages[i] == view) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Makes the current and the next page anew from the adapter.
	 */
	@Override
	public final void prepareNextPage() {
		finishAnimation();
		rebuild(CURRENT);
		rebuild(NEXT);
		layoutPages();
	}

	/**
	 * Makes the previous page anew from the adapter.
	 */
	@Override
	public final void prepareLastPage() {
		finishAnimation();
		rebuild(PREVIOUS);
		layoutPages();
	}

	/**
	 * Makes all three pages anew from the adapter.
	 */
	public final void reloadPages() {
		prepareNextPage();
		prepareLastPage();
	}

	/**
	 * Drops the page views; the next prepare makes them anew.
	 */
	@Override
	public final void refreshPages() {
		finishAnimation();
		for (int i = 0; i < pages.length; i++) {
			if (pages[i] != null) {
				pages[i].onPageDestroy();
				pages[i] = null;
			}
		}
		removeAllViews();
	}

	/**
	 * Draws the current page again.
	 */
	public final void refreshCurrentPage() {
		if (adapter != null && pages[CURRENT] != null) {
			adapter.bindPageView(DPageIndex.Current, pages[CURRENT]);
		}
	}

	/**
	 * Drops what the pages show, the notes' icon places included, before they are made anew.
	 */
	public final void invalidatePages() {
		NoteHolder.getHolder().clear();
		for (IPageView page : pages) {
			if (page instanceof DDPageView) {
				((DDPageView) page).clearContent();
			}
		}
	}

	/**
	 * After a colour change: the pages take the new background, and with reload they are made
	 * anew.
	 */
	public final void refresh(boolean applyBackground, boolean reload) {
		if (applyBackground) {
			for (IPageView page : pages) {
				if (page != null) {
					page.applyBackground();
				}
			}
		}
		if (reload) {
			reloadPages();
		}
	}

	/**
	 * The clock in the page footers changed.
	 */
	public final void updateTime() {
		for (IPageView page : pages) {
			if (page != null) {
				page.invalidate();
			}
		}
	}

	/**
	 * After the screen size changed: the sizes are read again and the pages laid out anew.
	 */
	public final void resetSize() {
		initMetrics();
		for (IPageView page : pages) {
			if (page != null) {
				page.updateLayout();
			}
		}
		requestLayout();
	}

	/**
	 * clearSelection removes a drawn selection from the pages; reload makes the pages anew from
	 * the adapter, which also removes it. Page turning itself is not switched off.
	 */
	@Override
	public final void setScrollEnabled(boolean clearSelection, boolean reload) {
		if (reload) {
			reloadPages();
		} else if (clearSelection) {
			for (IPageView page : pages) {
				if (page instanceof DDPageView) {
					((DDPageView) page).clearSelection();
				}
			}
		}
	}

	/**
	 * Draws a selection on one of the pages; returns the number of rects drawn.
	 */
	@Override
	public final int layoutPage(DPageIndex index, IReadLayout.DrawingType drawingType, IReadLayout.DrawPoint start,
			IReadLayout.DrawPoint end, IReadLayout.DrawPoint mouse, Rect[] rects) {
		IPageView page = pages[index.ordinal()];
		return page != null ? page.layoutContent(drawingType, start, end, mouse, rects) : 0;
	}

	/**
	 * The current page's number in its chapter.
	 */
	@Override
	public final int getCurrentPage() {
		return adapter != null ? adapter.getPageCount() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutPages();
	}

	private void layoutPages() {
		int width = getWidth();
		int height = getHeight();
		for (int i = 0; i < pages.length; i++) {
			if (pages[i] != null) {
				int left = (i - CURRENT) * width + offset;
				pages[i].layout(left, 0, left + width, height);
			}
		}
		invalidate();
	}
}
