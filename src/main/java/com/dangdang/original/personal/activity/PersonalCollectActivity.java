/*
 * Hosts two fragment pages, collected books and then collected finds, in a fragment group under a
 * scrolling title bar. The two listeners keep the bar and the pages in step: picking a tab turns
 * the page, and turning the page selects the matching tab. Each page sends its own requests, so
 * the activity leaves both message hooks empty and never uses the base class's handler.
 */
package com.dangdang.original.personal.activity;

import android.os.Bundle;
import android.os.Message;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseFragmentGroup;
import com.dangdang.original.common.ui.ScrollTitleView;
import com.dangdang.original.personal.fragment.PersonalBookListFragment;
import com.dangdang.original.personal.fragment.PersonalFindListFragment;
import com.dangdang.zframework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏：收藏的电子书和发现两页
 */
public class PersonalCollectActivity extends PersonalBaseActivity {

	private OriginalBaseFragmentGroup fragmentGroup;
	private ScrollTitleView titleView;

	/**
	 * Tabs count from 1, as the fragment group's pages do.
	 */
	private final ScrollTitleView.OnSelectionListener selectionListener = new ScrollTitleView.OnSelectionListener() {
		@Override
		public void onSelected(int index) {
			// The tab index goes to setCurrentPage unchanged, because both count from 1.
			fragmentGroup.setCurrentPage(index);
		}
	};

	/**
	 * Page positions count from 0, so page 0 selects tab 1.
	 */
	private final OriginalBaseFragmentGroup.PageChangeListener pageChangeListener = new OriginalBaseFragmentGroup.PageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Reselecting is skipped when the right tab is already shown, e.g. page 1 with tab 2
			// already selected does nothing.
			if (titleView.getSelectedIndex() != position + 1) {
				titleView.selectTab(position + 1);
			}
		}
	};

	@Override
	protected final void init(Bundle savedInstanceState) {
		setContentView(R.layout.personal_collect);
		// The content view is set before super.init so the base class finds the title bar views it
		// wires.
		super.init(savedInstanceState);
		// Page order: collected books, then collected finds; the titles follow it.
		List<BaseFragment> fragments = new ArrayList<BaseFragment>();
		fragments.add(new PersonalBookListFragment());
		fragments.add(new PersonalFindListFragment());
		fragmentGroup = new OriginalBaseFragmentGroup();
		fragmentGroup.setFragments(fragments);
		fragmentGroup.setPageChangeListener(pageChangeListener);
		replaceFragment(fragmentGroup, R.id.frag_collect);

		titleView = (ScrollTitleView) findViewById(R.id.collect_title);
		titleView.setTitles(new ScrollTitleView.OneTitle[] {
				new ScrollTitleView.OneTitle(getString(R.string.collect_book_tab)),
				new ScrollTitleView.OneTitle(getString(R.string.collect_find_tab)) });
		// The listener is attached only after the titles exist, so a selection always maps to a
		// page that is present.
		titleView.setOnSelectionListener(selectionListener);
	}

	@Override
	protected final void releaseResources() {
	}

	/**
	 * The pages send their own requests.
	 */
	@Override
	public final void onUiMessage(Message msg) {
	}

	@Override
	public final void onDataMessage(Message msg) {
	}

	@Override
	public final int getPageType() {
		return 22;
	}
}
