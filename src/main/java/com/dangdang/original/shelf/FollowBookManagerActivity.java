/*
 * Manages followed books in two pages of an OriginalBaseFragmentGroup: page 0 is followingFragment
 * and page 1 is unFollowFragment. A header select-all text and two bottom buttons act on the
 * current page. pageChangeListener updates currentIndex, and every click handler uses it to pick a
 * fragment. The title tabs are numbered one higher than the pages. refreshCurrent copies the
 * current fragment's selection into the header text and the buttons. updateSelectAllState and
 * updateButtons are public so callers outside can refresh them.
 */
package com.dangdang.original.shelf;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.base.OriginalBaseFragmentGroup;
import com.dangdang.original.common.base.OriginalBaseFragmentGroup.PageChangeListener;
import com.dangdang.original.common.ui.ScrollTitleView;
import com.dangdang.original.common.ui.ScrollTitleView.OnSelectionListener;
import com.dangdang.original.common.ui.ScrollTitleView.OneTitle;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.shelf.fragment.FollowingFragment;
import com.dangdang.original.shelf.fragment.UnFollowFragment;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.BaseFragment;
import com.dangdang.zframework.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟读图书管理界面
 */
public class FollowBookManagerActivity extends OriginalBaseActivity{
	private TextView selectAllText;
	ScrollTitleView titleView;

	private Button leftButton;
	private Button rightButton;
	
	/**
	 * Holds this activity as a Context for the ShelfUtil lookups in updateSelectAllState.
	 */
	private Context activity = this;
	
	FollowingFragment followingFragment;
	UnFollowFragment unFollowFragment;
	
	OriginalBaseFragmentGroup fragmentGroup;
	
	int currentIndex = 0;
	
	@Override
	protected final void releaseResources() {
	}
	
	@Override
	protected final void init(Bundle bundle) {
		super.init(bundle);
		setContentView(R.layout.store_page_layout);
		
		List<BaseFragment> list = new ArrayList<BaseFragment>();
		followingFragment = FollowingFragment.newInstance();
		unFollowFragment = UnFollowFragment.newInstance();
		list.add(followingFragment);
		list.add(unFollowFragment);
		
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction fTransaction = fManager.beginTransaction();
		fragmentGroup = new OriginalBaseFragmentGroup();
		fragmentGroup.setFragments(list);
		
		fTransaction.replace(R.id.store_fragments_container, fragmentGroup);
		// Commits even if the activity state has already been saved.
		fTransaction.commitAllowingStateLoss();
		
		fragmentGroup.setPageChangeListener(pageChangeListener);
		
		selectAllText = (TextView)findViewById(R.id.header_back_text);
		titleView = (ScrollTitleView) findViewById(R.id.store_category_title_view);
		leftButton = (Button)findViewById(R.id.ui_edit_mode_lfet_btn);
		rightButton = (Button)findViewById(R.id.ui_edit_mode_right_btn);
		
		findViewById(R.id.header_back_btn).setPadding(UiUtil.dip2px(this, 20), 0, 0, 0);
		// 隐藏编辑item
		findViewById(R.id.header_edit_item).setVisibility(View.GONE);
		// 设置title
		((TextView)findViewById(R.id.header_title)).setText(R.string.follow_manager_title);
		// 更新全选状态
		updateSelectAllState(false);
		
		// 设置顶部标签初始化
		ScrollTitleView.OneTitle[] toTitles = new ScrollTitleView.OneTitle[]{
				new ScrollTitleView.OneTitle(getString(R.string.youngster_lable_title_) ),
				new ScrollTitleView.OneTitle(getString(R.string.follow_lable_title_) ),	
		};
		titleView.setTitles(toTitles);
		// Title tabs are one higher than page indexes, so page 0 is tab 1.
		titleView.selectTab(currentIndex +1 );
		titleView.setOnSelectionListener(selectionListener);
		
		// 刷新当前fragment
		refreshCurrent();
		// Resets the buttons to the zero-count state, replacing the values refreshCurrent has just
		// set.
		updateButtons(0);
		
		// 返回
		findViewById(R.id.header_back_btn).setOnClickListener(clickListener);
		selectAllText.setOnClickListener(clickListener);
		leftButton.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);
		
	}
	
	/**
	 * 更新入口，让外面调用
	 * @param isSelectAll
	 */
	public final void updateSelectAllState(boolean isSelectAll){
		selectAllText.setVisibility(View.VISIBLE);
		// 右侧padding增加
		selectAllText.setPadding(0, 0, UiUtil.dip2px(this, 20), 0);
				
		if(isSelectAll){
			selectAllText.setText(R.string.cancel_all_select);
		}else{
			selectAllText.setText(R.string.all_select);
		}
		
		// The select-all text is enabled only if ShelfUtil has any books for the current page's
		// follow state: true for page 0, false for page 1.
		boolean enable = true;

		//判断有没有数据
		if(currentIndex == 0) {
			enable = ShelfUtil.getInstance(activity).getBooksByFollow(true).size() > 0;
		} else {
			enable = ShelfUtil.getInstance(activity).getBooksByFollow(false).size() > 0;
		}
		selectAllText.setEnabled(enable);
	}
	
	/**
	 * 左右两边按钮，根据当前tab状态来显示具体信息。
	 * @param count 选择的item数量
	 */
	public final void updateButtons(int count){
		// Example: on page 0, a count of 3 formats follow_delete_select with 3; a count of 0 keeps
		// the plain follow_delete text. Any other index leaves the text empty.
		String leftStr = "";
		
		if(currentIndex == 0){
			leftStr = this.getString(R.string.follow_delete);
			if(count > 0){
				leftStr = String.format(getString(R.string.follow_delete_select), count);
			}
		}else if(currentIndex == 1){
			leftStr = this.getString(R.string.cancel_follow);
			if(count > 0){
				leftStr = String.format(getString(R.string.cancel_follow_select), count);
			}
		}
		
		// Both buttons are disabled when nothing is selected. The right button's text is the same
		// on both pages.
		leftButton.setEnabled(count > 0);
		leftButton.setText(leftStr);
		
		rightButton.setEnabled(count > 0);
		rightButton.setText(R.string.move_to_youngster);
	}
	
	public final void refreshFragmentGroup(){
		if(this.fragmentGroup != null){
			// Always asks the group for page 2, whatever the current page.
			fragmentGroup.setCurrentPage(2);
		}
	}
	
	/**
	 * Any currentIndex other than 0 or 1 changes nothing.
	 */
	final void refreshCurrent(){
		if(currentIndex == 0){
			updateSelectAllState(followingFragment.isAllSelected());
			updateButtons(followingFragment.getSelectedCount());
		}else if(currentIndex == 1){
			updateSelectAllState(unFollowFragment.isAllSelected());
			updateButtons(unFollowFragment.getSelectedCount());
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.header_back_btn:
				finish();
				break;
			// The select-all text's id is header_back_text; it toggles selection in the current
			// fragment.
			case R.id.header_back_text:
				if(currentIndex == 0){
					followingFragment.toggleSelectAll();
				}else if(currentIndex == 1){
					unFollowFragment.toggleSelectAll();
				}
				break;
			case R.id.ui_edit_mode_lfet_btn:
				// 跟读删除
				if(currentIndex == 0){
					followingFragment.deleteSelected();
					unFollowFragment.refreshData();
				}else if(currentIndex == 1){ 
					unFollowFragment.deleteSelected();
					followingFragment.refreshBooks();
				}
				break;
			case R.id.ui_edit_mode_right_btn:
				if(currentIndex == 0){
					followingFragment.markAllSelected();
					followingFragment.toggleSelectAll();
				}else if(currentIndex == 1){
					unFollowFragment.selectAll();
					unFollowFragment.toggleSelectAll();
				}
				break;
			default:
				break;
			}
		}
	};

	final ScrollTitleView.OnSelectionListener selectionListener = new ScrollTitleView.OnSelectionListener() {
		
		@Override
		public void onSelected(int index) {
			fragmentGroup.setCurrentPage(index);
		}
	};
	
	final OriginalBaseFragmentGroup.PageChangeListener pageChangeListener = new OriginalBaseFragmentGroup.PageChangeListener() {
		
		@Override
		public void onPageSelected(int page) {
			currentIndex = page;
			// Selects the title tab only when it differs from page + 1.
			if(titleView.getSelectedIndex() != currentIndex+1)
				titleView.selectTab(currentIndex + 1);
			
			refreshCurrent();
			
		}
	};

	@Override
	protected final void trackStart() {
		UmengStatistics.onResume(this);
	}

	@Override
	protected final void trackEnd() {
		UmengStatistics.onPause(this);
	}
}
