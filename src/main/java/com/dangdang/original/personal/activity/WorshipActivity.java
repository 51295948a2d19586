/*
 * Shows two tabbed lists of tipping records, each in its own PersonalWorshipFragment, inside an
 * OriginalBaseFragmentGroup under a ScrollTitleView. init builds both fragments, tells each which
 * list to show through the integer under "bundle_key_type", hands them to the group and sets the
 * two tab titles. Two listeners keep tabs and pages in step: choosing a tab moves the group to
 * that index, and a page change selects a tab.
 */
package com.dangdang.original.personal.activity;

import android.os.Bundle;
import android.os.Message;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseFragmentGroup;
import com.dangdang.original.common.base.OriginalBaseFragmentGroup.PageChangeListener;
import com.dangdang.original.common.ui.ScrollTitleView;
import com.dangdang.original.common.ui.ScrollTitleView.OnSelectionListener;
import com.dangdang.original.common.ui.ScrollTitleView.OneTitle;
import com.dangdang.original.personal.fragment.PersonalWorshipFragment;
import com.dangdang.zframework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 打赏页面
 */
public class WorshipActivity extends PersonalBaseActivity {

    /**
     * 标题view
     */
    ScrollTitleView titleView4;
    /**
     * fragmentGroup
     */
    OriginalBaseFragmentGroup fragmentGroup;
    /**
     * 标题栏切换监听
     */
    final OnSelectionListener selectionListener = new OnSelectionListener() {

        @Override
        public final void onSelected(int index) {
            // The tab index is passed to the group unchanged as the page index.
            fragmentGroup.setCurrentPage(index);
        }
    };
    /**
     * 页面切换的监听
     */
    PageChangeListener pageChangeListener = new PageChangeListener() {

        @Override
        public final void onPageSelected(int position) {
            // The page position is shifted by one to get the tab index, so page 0 selects tab 1
            // and page 1 selects tab 2. The check skips selectTab when that tab is already the
            // selected one.
            int index = position + 1;
            if (titleView4.getSelectedIndex() != index) {
                titleView4.selectTab(index);
            }
        }
    };

    @Override
    public final int getPageType() {
        return 20;
    }


    @Override
    protected final void releaseResources() {
    }

    @Override
    protected final void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_original_personal_activity);
        super.init(savedInstanceState);

        // 设置分类显示
        List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();

        PersonalWorshipFragment worshipFragment = new PersonalWorshipFragment();
        Bundle worship = new Bundle();
        // Type 0 goes to the first fragment and type 1 to the second; the order in which they are
        // added to fragmentList fixes which page each becomes.
        worship.putInt("bundle_key_type", 0);
        worshipFragment.setArguments(worship);

        PersonalWorshipFragment haveBeenWorshipFragment = new PersonalWorshipFragment();
        Bundle be = new Bundle();
        be.putInt("bundle_key_type", 1);
        haveBeenWorshipFragment.setArguments(be);

        fragmentList.add(worshipFragment);
        fragmentList.add(haveBeenWorshipFragment);

        // 设置二级分类
        fragmentGroup = new OriginalBaseFragmentGroup();
        fragmentGroup.setFragments(fragmentList);
        // The group is placed in the container and given its page listener before the title view
        // is looked up and configured.
        this.replaceFragment(fragmentGroup, R.id.container);
        fragmentGroup.setPageChangeListener(pageChangeListener);
        // 设置title
        titleView4 = (ScrollTitleView) this
                .findViewById(R.id.personal_worship_title);

        // Titles are listed in the same order as the fragments in fragmentList.
        OneTitle[] titlesNames = new OneTitle[]{
                new OneTitle(getString(R.string.have_worship)),
                new OneTitle(getString(R.string.be_worshiped))};
        titleView4.setTitles(titlesNames);
        // The selection listener is attached only after the titles are set.
        titleView4.setOnSelectionListener(selectionListener);

    }

    @Override
    public final void onDataMessage(Message data) {

    }

    @Override
    public final void onUiMessage(Message ui) {

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
