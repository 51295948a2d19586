/*
 * Shows one second-level store category as four book lists, one per sort dimension, under a
 * scrollable tab strip. init reads the category type, name, optional starting dimension and a
 * channel flag from the intent. It then builds a StoreBookListFragment for each of sale,
 * comment_star, update and rewards, and places them in an OriginalBaseFragmentGroup inside
 * all_content. Two listeners keep the tab strip and the fragment group in step: a tab selection
 * moves the group's page, and a page change selects the matching tab.
 */
package com.dangdang.original.store.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.base.OriginalBaseFragmentGroup;
import com.dangdang.original.common.ui.ScrollTitleView;
import com.dangdang.original.store.fragment.StoreBookListFragment;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/** 书城——某个二级分类 */
public class StoreSecondCategoryActivity extends OriginalBaseActivity implements View.OnClickListener {

    /** 大分类 */
    private String categoryType;
    /**
     * Passed to every list fragment; it is read from the intent and is false when the extra is
     * absent.
     */
    private boolean isAddChannelType;
    /** 标题 */
    ScrollTitleView titleView;
    /** 标题类型 */
    private int initDimension;
    /** 子Fragment */
    OriginalBaseFragmentGroup fragmentGroup;
    @Override
    protected final void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.store_second_category_activity_layout);
        String dimension = getIntent().getStringExtra("SECOND_CATEGORY_INIT_DIMENSION");
        // Maps the optional dimension name to 1 through 4 in tab order; a missing or unrecognised
        // name leaves initDimension at 0.
        if (!TextUtils.isEmpty(dimension)) {
            if ("sale".equals(dimension)) {
                initDimension = 1;
            } else if ("comment_star".equals(dimension)) {
                initDimension = 2;
            } else if ("update".equals(dimension)) {
                initDimension = 3;
            } else if ("rewards".equals(dimension)) {
                initDimension = 4;
            }
        }
        findViewById(R.id.left_btn).setVisibility(View.GONE);
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        categoryType = getIntent().getStringExtra("SECOND_CATEGORY_TYPE");
        String categoryName = getIntent().getStringExtra("SECOND_CATEGORY_NAME");
        isAddChannelType = getIntent().getBooleanExtra("SECOND_CATEGORY_BOOLEAN_IS_ADD_CHANNELTYPE", false);
        ((TextView) findViewById(R.id.title_mid_btn)).setText(categoryName);
        titleView = (ScrollTitleView) findViewById(R.id.title_view);
        ScrollTitleView.OneTitle[] titles = new ScrollTitleView.OneTitle[]{
                new ScrollTitleView.OneTitle(getString(R.string.sort_title_name_1)),
                new ScrollTitleView.OneTitle(getString(R.string.sort_title_name_2)),
                new ScrollTitleView.OneTitle(getString(R.string.sort_title_name_3)),
                new ScrollTitleView.OneTitle(getString(R.string.sort_title_name_4))
        };
        titleView.setTitles(titles);
        titleView.setOnSelectionListener(selectionListener);
        List<BaseFragment> fragments = new ArrayList<BaseFragment>();
        // These four fragments are added in the same order as the four titles above, because a tab
        // selection index is passed straight to setCurrentPage.
        fragments.add(StoreBookListFragment.newInstance(categoryType, "sale", isAddChannelType));
        fragments.add(StoreBookListFragment.newInstance(categoryType, "comment_star", isAddChannelType));
        fragments.add(StoreBookListFragment.newInstance(categoryType, "update", isAddChannelType));
        fragments.add(StoreBookListFragment.newInstance(categoryType, "rewards", isAddChannelType));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fragmentGroup = new OriginalBaseFragmentGroup();
        fragmentGroup.setFragments(fragments);
        // Only dimensions 2 to 4 set a starting page, and the value is passed as is. For example
        // "update" gives initDimension 3 and setInitialPage(3), while "sale" (1) or an unknown
        // name (0) leaves the group's default page.
        if (initDimension > 1 && initDimension <= fragments.size()) {
            fragmentGroup.setInitialPage(initDimension);
        }
        ft.replace(R.id.all_content, fragmentGroup);
        // commitAllowingStateLoss lets the replace go through even if the activity's state has
        // already been saved, though that change is then not kept in the saved state.
        ft.commitAllowingStateLoss();
        fragmentGroup.setPageChangeListener(pageChangeListener);
    }

    @Override
    protected final void releaseResources() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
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
        // Back simply closes the activity, the same as the title back button.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
        }
    }

    final ScrollTitleView.OnSelectionListener selectionListener = new ScrollTitleView.OnSelectionListener() {
        @Override
        public final void onSelected(int index) {
            fragmentGroup.setCurrentPage(index);
        }
    };
    final OriginalBaseFragmentGroup.PageChangeListener pageChangeListener = new OriginalBaseFragmentGroup.PageChangeListener() {
        @Override
        public final void onPageSelected(int index) {
            // The page index is shifted up by one before it is compared with the tab index, and
            // selectTab is called only when the tab doesn't already hold that value.
            index += 1;
            if (titleView.getSelectedIndex() != index) {
                titleView.selectTab(index);
            }
        }
    };
}
