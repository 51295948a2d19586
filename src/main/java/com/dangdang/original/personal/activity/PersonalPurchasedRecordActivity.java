/*
 * Shows purchase records as two swipeable fragments, a book list and an other-items list, inside
 * an OriginalBaseFragmentGroup under a two-tab ScrollTitleView. The two listeners keep tabs and
 * pages in step: picking a tab sets the fragment page, and swiping a page selects the matching
 * tab. Both listeners read fields that are only assigned in init, so they rely on init having run
 * first.
 */
package com.dangdang.original.personal.activity;

import android.os.Bundle;
import android.os.Message;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseFragmentGroup;
import com.dangdang.original.common.ui.ScrollTitleView;
import com.dangdang.original.personal.fragment.PersonalPurchasedBookListFragment;
import com.dangdang.original.personal.fragment.PersonalPurchasedOtherListFragment;
import com.dangdang.zframework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class PersonalPurchasedRecordActivity extends PersonalBaseActivity {
    /**
     * 标题中选中 一个的时候的监听
     */
    final ScrollTitleView.OnSelectionListener selectionListener = new ScrollTitleView.OnSelectionListener() {

        @Override
        public final void onSelected(int position) {
            // The tab position goes to the fragment group unchanged, while the opposite direction
            // in pageChangeListener adds one to the page index.
            fragmentGroup.setCurrentPage(position);
        }
    };

    /**
     * 当fragment发生改变时的监听，一般为左右swipe
     */
    OriginalBaseFragmentGroup.PageChangeListener pageChangeListener = new OriginalBaseFragmentGroup.PageChangeListener() {

        @Override
        public final void onPageSelected(int position) {
            // Page index p maps to tab index p + 1, so page 0 selects tab 1; the check skips
            // selectTab when that tab is already the selected one.
            if (titleView3.getSelectedIndex() != position + 1) {
                titleView3.selectTab(position + 1);
            }
        }
    };
    OriginalBaseFragmentGroup fragmentGroup;
    ScrollTitleView titleView3;

    @Override
    protected final void releaseResources() {

    }

    @Override
    public final void onDataMessage(Message msg) {

    }

    @Override
    public final void onUiMessage(Message msg) {

    }

    @Override
    protected final void init(Bundle savedInstanceState) {
        // The layout is set before super.init so that the base setup and the findViewById calls
        // below work against this activity's views.
        setContentView(R.layout.activity_personal_purchased_record);
        super.init(savedInstanceState);
        List<BaseFragment> fragments = new ArrayList<BaseFragment>();
        PersonalPurchasedBookListFragment fragment1 = new PersonalPurchasedBookListFragment();
        PersonalPurchasedOtherListFragment fragment2 = new PersonalPurchasedOtherListFragment();
        // The order of adds fixes the page indices: the book list is page 0 and the other list is
        // page 1, matching titles[0] and titles[1] below.
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragmentGroup = new OriginalBaseFragmentGroup();
        fragmentGroup.setFragments(fragments);
        replaceFragment(fragmentGroup, R.id.frag_purchased);
        fragmentGroup.setPageChangeListener(pageChangeListener);
        titleView3 = (ScrollTitleView) findViewById(R.id.titleView3);
        ScrollTitleView.OneTitle[] titles = new ScrollTitleView.OneTitle[2];
        titles[0] = new ScrollTitleView.OneTitle(getString(R.string.book_tab));
        titles[1] = new ScrollTitleView.OneTitle(getString(R.string.other_tab));
        titleView3.setTitles(titles);
        titleView3.setOnSelectionListener(selectionListener);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public final int getPageType() {
        // Fixed page-type code for this screen.
        return 11;
    }
}
