/*
 * Shows FollowingFragment and then UnFollowFragment as the pages of an OriginalBaseFragmentGroup
 * placed in content_layout. It keeps a ScrollTitleView tab in step with the selected page.
 * ButterKnife.inject in onCreate fills the title bar and content fields, and init builds the group
 * and registers the page listener.
 */
package com.dangdang.original.personal.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.base.OriginalBaseFragmentGroup;
import com.dangdang.original.common.ui.ScrollTitleView;
import com.dangdang.original.shelf.fragment.FollowingFragment;
import com.dangdang.original.shelf.fragment.UnFollowFragment;
import com.dangdang.zframework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MyRedEnvelopeListActivity extends OriginalBaseActivity {
    ScrollTitleView mRedEnvelopeTitleBar;

    FrameLayout mContentLayout;

    private FollowingFragment mFollowingFragment;
    private UnFollowFragment mUnFollowFragment;
    private OriginalBaseFragmentGroup mFragmentGroup;

    /**
     * Index of the selected page in the fragment group; 0 is the first fragment.
     */
    int mCurrentPage = 0;

    final OriginalBaseFragmentGroup.PageChangeListener mPageChangeListener = new OriginalBaseFragmentGroup.PageChangeListener() {

        @Override
        public final void onPageSelected(int position) {
            mCurrentPage = position;

            // Tabs are offset by one from pages, so page 0 selects tab 1 and page 1 selects tab 2.
            // Selecting only on a mismatch avoids calling selectTab for the tab already shown.
            if(mRedEnvelopeTitleBar.getSelectedIndex() != mCurrentPage + 1){
                mRedEnvelopeTitleBar.selectTab(mCurrentPage + 1);
            }
            resumeCurrentFragment();
        }
    };

    @Override
    protected final void releaseResources() {

    }

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.activity_my_red_envelope_list);

        List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
        mFollowingFragment = FollowingFragment.newInstance();
        mUnFollowFragment = UnFollowFragment.newInstance();

        // List order sets the page order, which the +1 tab mapping depends on.
        fragmentList.add(mFollowingFragment);
        fragmentList.add(mUnFollowFragment);

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mFragmentGroup = new OriginalBaseFragmentGroup();
        mFragmentGroup.setFragments(fragmentList);
        transaction.replace(R.id.content_layout, mFragmentGroup);
        // commitAllowingStateLoss lets the commit go ahead even if the activity state has already
        // been saved; the change can then be lost on restore.
        transaction.commitAllowingStateLoss();

        // Page changes reach mPageChangeListener only once this listener is set.
        mFragmentGroup.setPageChangeListener(mPageChangeListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife finds the views in the content view, so injection must follow
        // setContentView.
        ButterKnife.inject(this);
    }

    private static void resumeCurrentFragment() {

    }
}
