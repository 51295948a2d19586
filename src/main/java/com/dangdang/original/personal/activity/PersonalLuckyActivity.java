/*
 * Shows the user's award records in three PersonalBellFragment pages, with extra_type 2, 1 and 4,
 * under a three-tab ScrollTitleView, and lets a record open its book. Two listeners keep the tab
 * bar and the fragment group in step. Clicking a record whose media is already on the shelf sends
 * a GetMediasBySaleIdRequest; its reply in onDataMessage opens the first media in the reader.
 * Otherwise the record opens the store detail page for its prize id. The bottom bar works as a
 * retry prompt: replies hide it, failures or an empty media list show it, and onButtonClick
 * repeats the request with a loading view.
 */
package com.dangdang.original.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseFragmentGroup;
import com.dangdang.original.common.ui.ScrollTitleView;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.common.util.StoreUtil;
import com.dangdang.original.network.request.GetMediasBySaleIdRequest;
import com.dangdang.original.personal.adapter.PersonalAwardRecordsAdapter;
import com.dangdang.original.personal.domain.AwardRecord;
import com.dangdang.original.personal.fragment.PersonalBellFragment;
import com.dangdang.original.store.activity.StoreBookDetailActivity;
import com.dangdang.original.store.domain.StoreBook;
import com.dangdang.original.store.domain.StoreSaleDetail;
import com.dangdang.zframework.BaseFragment;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.ClickUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonalLuckyActivity extends PersonalBaseActivity implements
        PersonalAwardRecordsAdapter.OnItemListener {

    private AwardRecord selectedRecord;
    private StoreBook selectedBook;
    ScrollTitleView titleView2;
    OriginalBaseFragmentGroup fragmentGroup;
    /**
     * Forwards a tapped tab's index unchanged as the page index.
     */
    final ScrollTitleView.OnSelectionListener selectionListener = new ScrollTitleView.OnSelectionListener() {

        @Override
        public void onSelected(int pos) {

            fragmentGroup.setCurrentPage(pos);
        }
    };

    OriginalBaseFragmentGroup.PageChangeListener pageChangeListener = new OriginalBaseFragmentGroup.PageChangeListener() {

        @Override
        public void onPageSelected(int pos) {

            // Page pos maps to tab pos + 1; the check skips selectTab when that tab is already
            // selected.
            if (titleView2.getSelectedIndex() != pos + 1) {
                titleView2.selectTab(pos + 1);
            }
        }
    };

    @Override
    protected final void init(Bundle savedInstanceState) {
        setContentView(R.layout.a_personal_bell_activity);
        super.init(savedInstanceState);
        handler = new MyHandler(this);
        rootView = (ViewGroup) getWindow().getDecorView();


        Bundle arg;
        List<BaseFragment> fragments = new ArrayList<BaseFragment>();
        PersonalBellFragment fragment1 = new PersonalBellFragment();
        arg = new Bundle();
        arg.putInt("extra_type", 1);
        fragment1.setArguments(arg);

        PersonalBellFragment fragment2 = new PersonalBellFragment();
        arg = new Bundle();
        arg.putInt("extra_type", 2);
        fragment2.setArguments(arg);

        PersonalBellFragment fragment4 = new PersonalBellFragment();
        arg = new Bundle();
        arg.putInt("extra_type", 4);
        fragment4.setArguments(arg);

        // List order sets page order: page 0 is extra_type 2, page 1 is extra_type 1 and page 2 is
        // extra_type 4. The titles below are listed in that same page order.
        fragments.add(fragment2);
        fragments.add(fragment1);
        fragments.add(fragment4);
        fragmentGroup = new OriginalBaseFragmentGroup();
        fragmentGroup.setFragments(fragments);
        replaceFragment(fragmentGroup, R.id.a_bell_fragment_container);
        fragmentGroup.setPageChangeListener(pageChangeListener);
        titleView2 = (ScrollTitleView) findViewById(R.id.a_bell_title_bar);
        ScrollTitleView.OneTitle[] titles2 = {new ScrollTitleView.OneTitle(getString(R.string.unused)),
                new ScrollTitleView.OneTitle(getString(R.string.used)),
                new ScrollTitleView.OneTitle(getString(R.string.due))};
        titleView2.setTitles(titles2);
        titleView2.setOnSelectionListener(selectionListener);
    }

    @Override
    public final void onItemClick(View v, AwardRecord record) {
        if (record != null && !ClickUtil.isFastClick()) {
            selectedRecord = record;
            // An award already on the shelf is read directly through its sale's media list; any
            // other award opens the store detail page, with the prize id passed as the sale id.
            if (ShelfUtil.getInstance(PersonalLuckyActivity.this).containsMediaId(record.getMediaId())) {
                loadMedias(false);
            } else {
                Intent intent = new Intent(this, StoreBookDetailActivity.class);
                intent.putExtra("EXTRA_SALE_ID", record.getPrizeId());
                startActivity(intent);
            }
        }
    }

    /**
     * The inherited loading flag blocks a second request while it is set; this class only sets it,
     * so the request uses selectedRecord, which onItemClick assigns first.
     */
    private void loadMedias(boolean showLoading) {
        if (!loading) {
            loading = true;
            if (showLoading) {
                showLoading(rootView, 0);
            }
            GetMediasBySaleIdRequest request = new GetMediasBySaleIdRequest(selectedRecord.getPrizeId(), handler);
            sendRequest(request);
        }
    }


    @Override
    public final void onUiMessage(Message msg) {
        // Any failure reply shows the bottom bar so the user can retry.
        showLoading();
    }

    @Override
    public final void onDataMessage(Message msg) {
        // Hides the retry bar on every data reply; only message 101 is handled further.
        bottomBar.setVisibility(View.GONE);
        switch (msg.what) {
            case 101:
                StoreSaleDetail storeSaleDetail = (StoreSaleDetail) msg.obj;
                if (storeSaleDetail == null || storeSaleDetail.getMediaList() == null
                        || storeSaleDetail.getMediaList().isEmpty()) {
                    // Without a media list there is nothing to open, so the retry bar is shown
                    // again.
                    showLoading();
                } else {
                    LogM.info(logTag, storeSaleDetail.getMediaList().toString());
                    // Only the first media of the sale is opened.
                    selectedBook = storeSaleDetail.getMediaList().get(0);
                    StoreUtil.openReadActivity(this, selectedBook, null, null);
                }
                break;
        }
    }

    @Override
    protected final void onButtonClick() {
        // The retry path shows the full loading view, unlike the first load from a record click.
        loadMedias(true);
    }

    /**
     * Despite its name, this shows the bottom retry bar and no loading view.
     */
    private void showLoading() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected final void releaseResources() {
    }

    @Override
    public final int getPageType() {
        return 19;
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
