/*
 * Shows a four-tab leaderboard screen: a ScrollTitleView strip above a fragment group that holds
 * one list fragment per period (day, week, month, total). The channel flag read from
 * OriginalConfigManager during init decides which cache keys, fragment identifiers and tip strings
 * are used. Tapping a tab moves the fragment group, and paging the group moves the tab; both paths
 * rewrite the tip text under the titles. Tab ids are 1-based, while fragment positions arrive
 * 0-based and are shifted by one.
 */
package com.dangdang.original.store.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.base.OriginalBaseFragmentGroup;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.ui.ScrollTitleView;
import com.dangdang.original.store.fragment.StoreRewardsAuthorListFragment;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 打赏榜
 */
public class StoreRewardsActivity extends OriginalBaseActivity implements View.OnClickListener {

    /**
     * Key arrays are indexed 0 to 3 by keyFor, in the same day, week, month, total order as the
     * titles and fragments.
     */
    private String[] npHsKeys = {"np_hs_day", "np_hs_week", "np_hs_mouth", "np_hs_total"};
    private String[] vpHsKeys = {"vp_hs_day", "vp_hs_week", "vp_hs_mouth", "vp_hs_total"};
    boolean             isNp;
    ScrollTitleView     titleView;
    OriginalBaseFragmentGroup fragmentGroup;
    /**
     * Tip string ids are looked up with a tab id minus one, so tab 1 shows tips1 and tab 4 shows
     * tips4.
     */
    int[]               npTextIds = {R.string.store_rewards_tips1, R.string.store_rewards_tips2, R.string.store_rewards_tips3, R.string.store_rewards_tips4};
    int[]               vpTextIds = {R.string.store_rewards_tips1_v, R.string.store_rewards_tips2_v, R.string.store_rewards_tips3_v, R.string.store_rewards_tips4_v};
    /**
     * Runs when a tab is chosen in the title strip; the id must be 1 to 4, or the tip lookup goes
     * out of range.
     */
    final ScrollTitleView.OnSelectionListener selectionListener = new ScrollTitleView.OnSelectionListener() {

        @Override
        public final void onSelected(int id) {
            fragmentGroup.setCurrentPage(id);
            if (isNp) {
                ((TextView) findViewById(R.id.tv)).setText(npTextIds[id - 1]);
            } else {
                ((TextView) findViewById(R.id.tv)).setText(vpTextIds[id - 1]);
            }
        }
    };

    protected final void releaseResources() {

    }

    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.activity_store_rewards_list);
        // 8 is View.GONE, so the "more" button is hidden and takes no space.
        findViewById(R.id.title_more).setVisibility(8);
        findViewById(R.id.title_start_view_rl).setOnClickListener(this);
        // The flag must be set here, before keyFor and the tip branches below read it.
        isNp = OriginalConfigManager.getInstance().isNpChannel();
        if (isNp) {
            ((TextView) findViewById(R.id.tv)).setText(R.string.store_rewards_tips1);
        } else {
            ((TextView) findViewById(R.id.tv)).setText(R.string.store_rewards_tips1_v);
        }
        titleView = (ScrollTitleView) findViewById(R.id.vpi_title);
        ScrollTitleView.OneTitle[] titles = {new ScrollTitleView.OneTitle(getString(R.string.store_rewards_title1)), new ScrollTitleView.OneTitle(getString(R.string.store_rewards_title2)), new ScrollTitleView.OneTitle(getString(R.string.store_rewards_title3)), new ScrollTitleView.OneTitle(getString(R.string.store_rewards_title4))};
        titleView.setTitles(titles);
        titleView.setOnSelectionListener(selectionListener);
        List<BaseFragment> list = new ArrayList<BaseFragment>();
        StoreRewardsAuthorListFragment npdayFragment ;
        StoreRewardsAuthorListFragment npweekFragment ;
        StoreRewardsAuthorListFragment npmonthFragment ;
        // Only the first three fragments depend on the channel; the day, week and month lists pass
        // true.
        if (isNp) {
            npdayFragment = StoreRewardsAuthorListFragment.newInstance("NP_DAY", true, (keyFor(0)));
            npweekFragment = StoreRewardsAuthorListFragment.newInstance("NP_WEEK", true, (keyFor(1)));
            npmonthFragment = StoreRewardsAuthorListFragment.newInstance("NP_MONTH", true, (keyFor(2)));

        } else {
            npdayFragment = StoreRewardsAuthorListFragment.newInstance("VP_DAY", true, (keyFor(0)));
            npweekFragment = StoreRewardsAuthorListFragment.newInstance("VP_WEEK", true, (keyFor(1)));
            npmonthFragment = StoreRewardsAuthorListFragment.newInstance("VP_MONTH", true, (keyFor(2)));
        }
        // The total list uses the same "TOTAL" identifier on both channels and passes false; only
        // its cache key differs by channel.
        StoreRewardsAuthorListFragment npyearFragment = StoreRewardsAuthorListFragment.newInstance("TOTAL", false, (keyFor(3)));
        // Insertion order must match the title order, since tab and page indices are mapped one to
        // one.
        list.add(npdayFragment);
        list.add(npweekFragment);
        list.add(npmonthFragment);
        list.add(npyearFragment);
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        fragmentGroup = new OriginalBaseFragmentGroup();
        fragmentGroup.setFragments(list);
        tr.replace(R.id.fg, fragmentGroup);
        tr.commitAllowingStateLoss();
        // The listener is attached only after the group is built, so paging events before this
        // point do not update the tab or tip.
        fragmentGroup.setPageChangeListener(pageChangeListener);
    }

    /**
     * Example: with isNp false, keyFor(1) returns "vp_hs_week".
     */
    private String keyFor(int i) {
        return isNp ? npHsKeys[i] : vpHsKeys[i];
    }

    final OriginalBaseFragmentGroup.PageChangeListener pageChangeListener = new OriginalBaseFragmentGroup.PageChangeListener() {
        public final void onPageSelected(int position) {
            // Converts the 0-based page position to the 1-based tab index, e.g. page 0 becomes tab
            // 1.
            position++;
            // Skips the update when the strip already shows this tab, e.g. after a tap where
            // onSelected has already set the tip.
            if (titleView.getSelectedIndex() != position) {
                titleView.selectTab(position);
                if (isNp) {
                    ((TextView) findViewById(R.id.tv)).setText(npTextIds[position - 1]);
                } else {
                    ((TextView) findViewById(R.id.tv)).setText(vpTextIds[position - 1]);
                }
            }
        }
    };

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

    /**
     * Back closes the screen directly with finish().
     */
    public void onBackPressed() {
        finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // The title bar's start area acts as a back button and closes the screen.
            case R.id.title_start_view_rl:
                finish();
                break;
            default:
                break;
        }
    }
}
