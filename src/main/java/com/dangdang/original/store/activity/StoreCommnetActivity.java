/*
 * Shows a user's review lists as three pages under a scrolling tab bar, either for the current
 * user or for another user whose id comes from the intent. init sets the title and tab labels from
 * ACTIVITY_EXTRA_IS_ONESELF, creates three StoreCommentListFragment pages and hosts them in an
 * OriginalBaseFragmentGroup inside store_root_fragment. The two listeners keep tabs and pages in
 * step: selecting a tab sets the page, and a page change selects the matching tab.
 */
package com.dangdang.original.store.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.base.OriginalBaseFragmentGroup;
import com.dangdang.original.common.ui.ScrollTitleView;
import com.dangdang.original.store.fragment.StoreCommentListFragment;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.BaseFragment;

import java.util.ArrayList;

/**
 * 点评列表，多个Fragment页面Activity
 */
public class StoreCommnetActivity extends OriginalBaseActivity implements View.OnClickListener {
	/** OriginalBaseFragmentGroup对象 */
	OriginalBaseFragmentGroup fragmentGroup;
	/** 自定义滚动可选标题view */
	ScrollTitleView titleView;

	/** 是否是自己的点评列表 */
	private boolean isOneself;
	/** 用户Id */
	private String customId;
	
	/** 滚动标题的选择监听 */
	final ScrollTitleView.OnSelectionListener selectionListener = new ScrollTitleView.OnSelectionListener() {
		@Override
		public final void onSelected(int index) {
			// The selected tab index is passed unchanged as the page index.
			fragmentGroup.setCurrentPage(index);
		}
	};
	/** Page变化时的监听 */
	final OriginalBaseFragmentGroup.PageChangeListener pageChangeListener = new OriginalBaseFragmentGroup.PageChangeListener() {
		@Override
		public final void onPageSelected(int position) {
			// Page position p maps to title index p + 1, and the check avoids selecting a tab that
			// is already selected.
			if (titleView.getSelectedIndex() != position + 1) {
				titleView.selectTab(position + 1);
			}
		}
	};
	
	@Override
	protected final void releaseResources() {
	}
	
	/**
	 * It is empty and does not call super, so no instance state, fragment state included, is
	 * saved; init builds the fragment group anew each time.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	@Override
	protected final void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.store_activity_book_list);
		// 隐藏分类按钮
		findViewById(R.id.iv_ranking).setVisibility(View.GONE);
		// 返回
		findViewById(R.id.iv_back).setOnClickListener(this);
		// 是自己还是他人
		isOneself = getIntent().getBooleanExtra("ACTIVITY_EXTRA_IS_ONESELF", false);
		// 设置标题栏
		if (isOneself) {
			((TextView) findViewById(R.id.tv_title))
					.setText(getString(R.string.store_comment_detail_mine) + 
							getString(R.string.store_comment_list_title));
		} else {
			((TextView) findViewById(R.id.tv_title)).setText(R.string.store_comment_detail_others);
		}
		
		// Used only for another user's lists; the user's own lists are created with a null id.
		customId = getIntent().getStringExtra("EXTRA_CUSTOM_ID");
		
		// 设置tab
		titleView = (ScrollTitleView) findViewById(R.id.stv_comment);
		// The three tabs must stay in the same order as the fragments added below: comments
		// (essence), replies, praises.
		ScrollTitleView.OneTitle[] titles = new ScrollTitleView.OneTitle[3];
		if (isOneself) {
			titles[0] = new ScrollTitleView.OneTitle(getString(R.string.store_comment_type_mine_essence));
			titles[1] = new ScrollTitleView.OneTitle(getString(R.string.store_comment_type_mine_replied));
			titles[2] = new ScrollTitleView.OneTitle(getString(R.string.store_comment_type_mine_praised));
		} else {
			titles[0] = new ScrollTitleView.OneTitle(getString(R.string.store_comment_type_others_essence));
			titles[1] = new ScrollTitleView.OneTitle(getString(R.string.store_comment_type_others_replied));
			titles[2] = new ScrollTitleView.OneTitle(getString(R.string.store_comment_type_others_praised));
		}
		titleView.setTitles(titles);
		titleView.setOnSelectionListener(selectionListener);
		// 设置Fragment
		ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
		StoreCommentListFragment praised = null;
		StoreCommentListFragment replied = null;
		StoreCommentListFragment essence = null;
		// Fragments are created with type values 1, 2 and 3 and added in that order, so the
		// fragment at position i pairs with titles[i].
		if (isOneself) {
			praised = StoreCommentListFragment.newInstance(true, 1, null);
			replied = StoreCommentListFragment.newInstance(true, 2, null);
			essence = StoreCommentListFragment.newInstance(true, 3, null);
		} else {
			praised = StoreCommentListFragment.newInstance(false, 1, customId);
			replied = StoreCommentListFragment.newInstance(false, 2, customId);
			essence = StoreCommentListFragment.newInstance(false, 3, customId);
		}
		fragments.add(praised);
		fragments.add(replied);
		fragments.add(essence);
		// 加载Fragment
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		fragmentGroup = new OriginalBaseFragmentGroup();
		fragmentGroup.setFragments(fragments);
		ft.replace(R.id.store_root_fragment, fragmentGroup);
		// The transaction runs later on the main thread, and commitAllowingStateLoss lets it go
		// through even after state has been saved.
		ft.commitAllowingStateLoss();
		fragmentGroup.setPageChangeListener(pageChangeListener);
	}
	
	@Override
	protected final void trackStart() {
		UmengStatistics.onResume(this);
	}

	@Override
	protected final void trackEnd() {
		UmengStatistics.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		// Back finishes the activity directly, as the back icon does.
		finish();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
	
}
