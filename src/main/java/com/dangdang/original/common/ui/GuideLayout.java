/*
 * Builds the guide in init: one stretched ImageView per entry of PAGES, held in pageViews, shown
 * by a ViewPager whose adapter adds and removes those same views rather than making new ones. The
 * last page's click reads the listener field at click time, so setOnLastPageClickListener may come
 * before or after init. release drops the pictures and the pager, and init must run again before
 * the layout shows anything.
 */
package com.dangdang.original.common.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dangdang.original.R;

/**
 * The first-run guide: full-screen pictures the user swipes through; a tap on the last one ends
 * the guide.
 */
public class GuideLayout extends FrameLayout {

	public interface OnLastPageClickListener {
		void onLastPageClick();
	}

	/**
	 * The array order is the swipe order; the last entry is the page whose tap ends the guide.
	 */
	private static final int[] PAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	private ViewPager viewPager;
	private ImageView[] pageViews;
	private OnLastPageClickListener lastPageClickListener;

	public GuideLayout(Context context) {
		super(context);
	}

	/**
	 * Builds the pages.
	 */
	public final void init() {
		Context context = getContext();
		pageViews = new ImageView[PAGES.length];
		for (int i = 0; i < PAGES.length; i++) {
			ImageView page = new ImageView(context);
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(PAGES[i]);
			pageViews[i] = page;
		}
		// The listener is looked up on each click, not captured here, so a later or null listener
		// is honoured.
		pageViews[PAGES.length - 1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lastPageClickListener != null) {
					lastPageClickListener.onLastPageClick();
				}
			}
		});
		viewPager = new ViewPager(context);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pageViews.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem hands back the page view itself as the key, so identity is the
				// whole test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The pager adds each prebuilt view when it needs it and removes it in
				// destroyItem, so a view is never in two containers.
				container.addView(pageViews[position]);
				return pageViews[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public final void setOnLastPageClickListener(OnLastPageClickListener listener) {
		this.lastPageClickListener = listener;
	}

	/**
	 * Lets go of the pictures.
	 */
	public final void release() {
		if (pageViews != null) {
			for (ImageView page : pageViews) {
				// Clearing each drawable before dropping the array lets the page bitmaps go even
				// if a view is still referenced elsewhere.
				page.setImageDrawable(null);
			}
			pageViews = null;
		}
		// Removing the pager also takes the pages out of the window.
		removeAllViews();
		viewPager = null;
	}
}
