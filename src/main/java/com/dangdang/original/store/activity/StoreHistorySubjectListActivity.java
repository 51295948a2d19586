/*
 * Pages through history topics in a MoreListView. init shows loading and requests the first page;
 * each later page is requested when the list calls onLoadMore. The handler appends each page's
 * topics to the adapter and advances offset by the number received. When offset reaches the server
 * total or a page comes back empty, it marks everything loaded, and isLoadFinished reports this to
 * the list.
 */
package com.dangdang.original.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.ui.MoreListView;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.GetSpecialTopicHistoryListRequest;
import com.dangdang.original.store.adapter.StoreHistorySubjectAdapter;
import com.dangdang.original.store.domain.StoreSpecialTopicHistoryListHolder;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.utils.UiUtil;

/**
 * 历史专题列表，每页 10 个，点击进入专题详情
 */
public class StoreHistorySubjectListActivity extends OriginalBaseActivity implements View.OnClickListener,
        MoreListView.OnLoadListener {

    private static final int PAGE_SIZE = 10;

    private ViewGroup rootView;
    private MoreListView listView;
    private StoreHistorySubjectAdapter adapter;
    /**
     * Index of the next topic to request; it grows only by the number of topics actually received.
     */
    private int offset;
    private int total;
    private boolean loadedAll;

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.store_history_subject_list_activity);
        rootView = (ViewGroup) findViewById(R.id.content_layout);
        ((TextView) findViewById(R.id.tv_header_title)).setText(R.string.store_history_subject_title);
        findViewById(R.id.btn_header_back).setOnClickListener(this);

        listView = (MoreListView) findViewById(R.id.lv_listview);
        listView.setOnLoadListener(this);
        adapter = new StoreHistorySubjectAdapter(this, listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        showLoading(rootView, 0);
        loadPage();
    }

    private void loadPage() {
        // Asks for positions offset through offset + PAGE_SIZE - 1, e.g. 20 to 29 when offset is
        // 20.
        sendRequest(new GetSpecialTopicHistoryListRequest(offset, offset + PAGE_SIZE - 1, handler));
    }

    @Override
    public final void onLoadMore() {
        loadPage();
    }

    @Override
    public final boolean isLoadFinished() {
        // MoreListView reads this to stop asking for more once loadedAll is set.
        return loadedAll;
    }

    final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores taps on positions past the last loaded topic.
            if (adapter.getTopics() == null || position >= adapter.getTopics().size()) {
                return;
            }
            StoreSpecialTopicHistoryListHolder.SpecialTopic topic = adapter.getTopics().get(position);
            // A topic without an id has nothing to open.
            if (TextUtils.isEmpty(topic.getId())) {
                return;
            }
            Intent intent = new Intent(StoreHistorySubjectListActivity.this, StoreHistorySubjectItemActivity.class);
            intent.putExtra("EXTRA_SUBJECT_ID", topic.getId());
            intent.putExtra("EXTRA_SUBJECT_TITLE", topic.getTitle());
            startActivity(intent);
        }
    };

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading(rootView);
            switch (msg.what) {
                case 193:
                    StoreSpecialTopicHistoryListHolder holder = (StoreSpecialTopicHistoryListHolder) msg.obj;
                    // The total is refreshed from every page, so the stop check below uses the
                    // latest count.
                    total = holder.getTotal();
                    if (holder.getSpecialTopicList() != null && holder.getSpecialTopicList().size() > 0) {
                        // Advancing by the real count keeps the next range right after a short
                        // page: offset 0 plus 7 topics makes the next request 7 to 16.
                        offset += holder.getSpecialTopicList().size();
                        adapter.addTopics(holder.getSpecialTopicList());
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // For total 25 with pages of 10, 10 and 5, offset reaches 25 and paging stops.
                    // A null or empty page also stops it, even when total is larger, so the same
                    // range is not requested again and again.
                    if (offset >= total || holder.getSpecialTopicList() == null || holder.getSpecialTopicList().isEmpty()) {
                        loadedAll = true;
                        listView.onAllLoaded();
                    }
                    break;
                case 194:
                    ResultExpCode error = (ResultExpCode) msg.obj;
                    // offset is not advanced on failure, so the next onLoadMore asks for the same
                    // range again.
                    listView.onLoadFailed();
                    UiUtil.showToast(TextUtils.isEmpty(error.errorMessage) ? getString(R.string.http_card_3) : error.errorMessage);
                    break;
            }
        }
    };

    @Override
    protected final void releaseResources() {
        // Only the two result codes are removed before the adapter is cleared.
        handler.removeMessages(193);
        handler.removeMessages(194);
        adapter.clear();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                finish();
                break;
        }
    }
}
