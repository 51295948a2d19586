package com.dangdang.original.common.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dangdang.zframework.BaseFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A fragment that pages through child fragments with a ViewPager. Pages are chosen by tab number,
 * counted from 1 as the title tabs count them; the page listener reports positions counted from 0.
 */
public class OriginalBaseFragmentGroup extends BaseFragment {

	/**
	 * Told of the page now shown, counted from 0.
	 */
	public interface PageChangeListener {
		void onPageSelected(int position);
	}

	/**
	 * Child fragments implementing this are told when the user starts and stops paging.
	 */
	public interface onScrollListener {
		void onScrollStart();

		void onScrollEnd();
	}

	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private PageChangeListener pageChangeListener;
	private ViewPager viewPager;
	/**
	 * Tab number shown when the pager is made.
	 */
	private int initialPage = 1;
	private boolean scrolling;

	public final void setFragments(List<BaseFragment> fragments) {
		this.fragments = fragments;
		if (viewPager != null && viewPager.getAdapter() != null) {
			viewPager.getAdapter().notifyDataSetChanged();
		}
	}

	public final void setPageChangeListener(PageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	/**
	 * The tab number (from 1) to show first.
	 */
	public final void setInitialPage(int page) {
		this.initialPage = page;
	}

	/**
	 * Shows the page of tab number page (from 1). Before the pager exists it becomes the first
	 * page shown.
	 */
	public final void setCurrentPage(int page) {
		if (viewPager == null) {
			initialPage = page;
		} else {
			viewPager.setCurrentItem(page - 1);
		}
	}

	/**
	 * The fragment of the page shown, or null before the pager exists.
	 */
	public final BaseFragment getCurrentFragment() {
		if (viewPager == null || fragments == null || viewPager.getCurrentItem() >= fragments.size()) {
			return null;
		}
		return fragments.get(viewPager.getCurrentItem());
	}

	@Override
	public View createView(LayoutInflater inflater) {
		viewPager = new ViewPager(getActivity());
		// Child fragments go into the activity's fragment manager, which finds their container by
		// id, so the pager needs an id of its own.
		viewPager.setId(View.generateViewId());
		viewPager.setOnPageChangeListener(pagerListener);
		viewPager.setAdapter(new GroupPagerAdapter(getFragmentManager()));
		if (initialPage > 1) {
			viewPager.setCurrentItem(initialPage - 1, false);
		}
		return viewPager;
	}

	@Override
	public void onAnimationEnd() {
	}

	@Override
	public void onFragmentDestroy() {
		viewPager = null;
	}

	private void notifyScroll(boolean start) {
		if (fragments == null) {
			return;
		}
		for (BaseFragment fragment : fragments) {
			if (fragment instanceof onScrollListener) {
				if (start) {
					((onScrollListener) fragment).onScrollStart();
				} else {
					((onScrollListener) fragment).onScrollEnd();
				}
			}
		}
	}

	private final ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state != ViewPager.SCROLL_STATE_IDLE && !scrolling) {
				scrolling = true;
				notifyScroll(true);
			} else if (state == ViewPager.SCROLL_STATE_IDLE && scrolling) {
				scrolling = false;
				notifyScroll(false);
			}
		}
	};

	private final class GroupPagerAdapter extends FragmentPagerAdapter {

		GroupPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments == null ? 0 : fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

	/**
	 * Pages of fragments held in a fragment manager: a page leaving the pager's range is detached
	 * and attached again when it comes back. Unlike the support library's adapter it does not run
	 * the manager's pending transactions itself, so a pager may be filled while the manager is
	 * executing the transaction that creates the pager.
	 */
	public abstract static class FragmentPagerAdapter extends PagerAdapter {

		private final FragmentManager fragmentManager;
		private FragmentTransaction currentTransaction;
		private Fragment currentPrimaryItem;
		/**
		 * Fragments this adapter has added to the manager; an add may still be pending, so
		 * isAdded() alone would not tell.
		 */
		private final Set<Fragment> added = new HashSet<Fragment>();

		public FragmentPagerAdapter(FragmentManager fm) {
			this.fragmentManager = fm;
		}

		public abstract Fragment getItem(int position);

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (currentTransaction == null) {
				currentTransaction = fragmentManager.beginTransaction();
			}
			Fragment fragment = getItem(position);
			if (added.contains(fragment) || fragment.isAdded()) {
				currentTransaction.attach(fragment);
			} else {
				added.add(fragment);
				currentTransaction.add(container.getId(), fragment, "android:switcher:" + container.getId() + ":" + position);
			}
			if (fragment != currentPrimaryItem) {
				fragment.setMenuVisibility(false);
				fragment.setUserVisibleHint(false);
			}
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (currentTransaction == null) {
				currentTransaction = fragmentManager.beginTransaction();
			}
			currentTransaction.detach((Fragment) object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			Fragment fragment = (Fragment) object;
			if (fragment != currentPrimaryItem) {
				if (currentPrimaryItem != null) {
					currentPrimaryItem.setMenuVisibility(false);
					currentPrimaryItem.setUserVisibleHint(false);
				}
				if (fragment != null) {
					fragment.setMenuVisibility(true);
					fragment.setUserVisibleHint(true);
				}
				currentPrimaryItem = fragment;
			}
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			if (currentTransaction != null) {
				currentTransaction.commitAllowingStateLoss();
				currentTransaction = null;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return ((Fragment) object).getView() == view;
		}
	}
}
