/*
 * Shows a paged list of award records fetched by GetActivityAwardListRequest for the type given in
 * the arguments. createView builds or reuses rootView, connects the adapter and marks the view
 * ready; loadData sends the first request once the view is ready and the fragment is visible,
 * whichever comes last, and only once. Replies return through the base handler, where onLoaded
 * hands the records to the adapter and moves offset on, and onError picks the empty or error
 * panel. MoreListView asks for later pages through onLoadMore until isLoadFinished reports that
 * the count matches the server total.
 */
package com.dangdang.original.personal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dangdang.original.OriginalMainActivity;
import com.dangdang.original.R;
import com.dangdang.original.common.ui.MoreListView;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.GetActivityAwardListRequest;
import com.dangdang.original.personal.adapter.PersonalAwardRecordsAdapter;
import com.dangdang.original.personal.domain.AwardListHolder;
import com.dangdang.original.personal.domain.AwardRecord;
import com.dangdang.original.umeng.UmengStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示我的银铃信息
 * 
 */
public class PersonalBellFragment extends PersonalBaseFrament implements MoreListView.OnLoadListener {

    public static final String TAG = PersonalBellFragment.class.getSimpleName();

    private PersonalAwardRecordsAdapter adapter;

    private List<AwardRecord> awardRecords;

    private int type;

    private MoreListView listView;

    private boolean noMoreData;

    /**
     * 空状态界面是否正在显示
     */
    private boolean emptyShown = false;

    /**
     * 数据的起始位置，用于加载更多
     */
    private int offset = 0;

    private boolean viewReady;

    private boolean dataRequested;

    @Override
    public final View createView(LayoutInflater inflater) {
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.ui_listview, null);
        } else {
            // A reused rootView is detached from its old parent first, since a view can have only
            // one parent.
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }

        if (awardRecords == null) {
            awardRecords = new ArrayList<AwardRecord>();
        }

        handler = new MyHandler(this);

        Bundle args = getArguments();
        // Arguments must be set, or getInt is called on null; extra_type defaults to 1.
        type = args.getInt("extra_type", 1);

        listView = (MoreListView) getListView();
        adapter = new PersonalAwardRecordsAdapter(getActivity());
        adapter.setRecords(awardRecords);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        listView.setLoadingText(R.string.more_loading);
        // Set before loadData so that call can pass its readiness check.
        viewReady = true;
        loadData();
        return rootView;
    }

    @Override
    public final void onError(Message msg) {
        if (msg != null && msg.obj instanceof ResultExpCode) {
            ResultExpCode rec = (ResultExpCode) msg.obj;
            // 9998 gives the generic empty panel with mode 0, and any other code gives the error
            // panel; an obj that is not a ResultExpCode shows nothing.
            if ("9998".equals(rec.errorCode)) {
                showEmptyState();
            } else {
                showErrorState();
            }
            showEmptyView();
        }
    }

    /**
     * 这里实际是兑换银铃的记录
     */
    @Override
    public final void onLoaded(Message msg) {
        AwardListHolder holder = (AwardListHolder) msg.obj;
        if (holder == null || holder.getUserActivityRecordList() == null
                || holder.getUserActivityRecordList().size() <= 0) {
            showStatus(R.drawable.empty_ebook, R.string.empty_gift_records, 0);
            showEmptyView();
        } else {
            adapter.setRecords(holder.getUserActivityRecordList());
            // offset moves only when total exceeds 10: with total 25, the first reply takes it
            // from 0 to 10 and the next request asks for 10..19; with total 8 it stays 0.
            if (holder.getUserActivityRecordTotal() > 10) {
                // 当前已加载的数据页索引值相加
                offset += 10;
            }
            // True only on an exact match, so total 8 with 8 rows stops further loading.
            if (holder.getUserActivityRecordTotal() == adapter.getCount()) {
                // 当前无数据可加载
                noMoreData = true;
            }
            if (emptyShown) {
                emptyView.setVisibility(View.GONE);
                emptyShown = false;
            }
        }
    }

    @Override
    public final void onFragmentDestroy() {

    }

    @Override
    public final void onAnimationEnd() {

    }

    @Override
    public final void onLoadMore() {
        requestData(false);
    }

    @Override
    public final boolean isLoadFinished() {
        return noMoreData;
    }

    /**
     * loading blocks overlapping requests until MyHandler clears it; the range is inclusive, so
     * offset 0 asks for 0..9.
     */
    private void requestData(boolean bShowLoading) {
        if (!loading) {
            loading = true;
            if (bShowLoading) {
                showLoading(rootView, 0);
            }
            GetActivityAwardListRequest request = new GetActivityAwardListRequest(type,
                    offset, offset + 10 - 1, handler, (byte) 0);
            sendRequest(request);
        }
    }

    @Override
    protected final void onRetry() {
        requestData(true);
        super.onRetry();
    }

    @Override
    protected final void onGoToStore() {
        Intent intent = new Intent(getActivity(), OriginalMainActivity.class);
        intent.putExtra("EXTRA_MAIN_TAG", "EXTRA_MAIN_TAG_BOOK_STORE");
        startActivity(intent);
    }

    @Override
    protected final void loadData() {
        // 视图就绪、可见且尚未请求过时才加载数据
        if (viewReady && visibleToUser && !dataRequested) {
            requestData(true);
            // Set even when requestData was skipped because a request was in flight; after that,
            // only onLoadMore and onRetry request again.
            dataRequested = true;
        }
    }

    /**
     * 更新空状态栏
     */
    private void showEmptyView() {
        // emptyShown must mirror the panel's visibility, since onLoaded hides the panel only when
        // the flag is set.
        if (!emptyShown) {
            emptyView.setVisibility(View.VISIBLE);
            emptyShown = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with startPage in onResume under the same simple class name.
        UmengStatistics.endPage(PersonalBellFragment.class.getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengStatistics.startPage(PersonalBellFragment.class.getSimpleName());
    }
}
