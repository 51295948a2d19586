/*
 * Shows the user's recharge history as a list that loads ten rows per request. loadRecords sends
 * GetConsumerDepositRequest for the range starting at offset. The reply reaches onDataMessage,
 * which passes the rows to the adapter, moves offset forward, and reports loading finished once
 * the adapter count equals totalCount. Error replies arrive in onUiMessage and replace the list
 * with a tip or failure view plus the bottom bar, whose confirm button opens
 * PersonalRechargeActivity.
 */
package com.dangdang.original.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.dangdang.original.R;
import com.dangdang.original.common.ui.MoreListView;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.GetConsumerDepositRequest;
import com.dangdang.original.personal.adapter.PersonalRechargeRecordsAdapter;
import com.dangdang.original.personal.domain.ConsumerDeposit;
import com.dangdang.original.personal.domain.ConsumerDepositHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录界面
 */
public class PersonalRechargeRecordActivity extends PersonalBaseActivity implements MoreListView.OnLoadListener {
    /**
     * 充值记录的listview
     */
    private MoreListView listView;
    private PersonalRechargeRecordsAdapter adapter;
    /**
     * 充值记录的集合
     */
    private List<ConsumerDeposit> records;
    /**
     * True means every row has been loaded; isLoadFinished returns this value as it stands.
     */
    private boolean hasMore;

    /**
     * 请求充值记录的位置
     */
    private int offset = 0;

    /**
     * The inherited loading flag drops calls while a request is outstanding. The end index is
     * offset + 9, so offset 0 asks for rows 0 to 9 and offset 10 asks for rows 10 to 19.
     */
    private void loadRecords(boolean showLoadingBar) {
        if (!loading) {
            loading = true;
            if (showLoadingBar) {
                showLoading(rootView, 0);
            }
            sendRequest(new GetConsumerDepositRequest(handler, offset, offset + 10 - 1));
        }
    }

    @Override
    protected final void releaseResources() {

    }

    @Override
    public final void onUiMessage(Message msg) {
        // Only ResultExpCode payloads are handled here; other messages are ignored.
        if (msg != null && msg.obj != null && msg.obj instanceof ResultExpCode) {
            ResultExpCode error = (ResultExpCode) msg.obj;
            if ("10007".equals(error.errorCode)) {  // empty view
                showTipView(R.drawable.original_empty_icon, R.string.no_recharge_record, R.string.no_recharge_tip);
            } else if ("9998".equals(error.errorCode)) {// 加载失败
                showLoadFailed();
            } else {
                showEmptyData(); // 加载失败=空白界面
            }
            showEmptyState();
        }

    }

    @Override
    protected final void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_consumer_deposit);
        super.init(savedInstanceState);
        // A new MyHandler is bound to this activity before any request is sent, because
        // loadRecords passes handler to the request.
        handler = new PersonalBaseActivity.MyHandler(this);
        rootView = (ViewGroup) getWindow().getDecorView(); //如果用了bottom_bar, 注意每个页面隐藏rootView的差别

        records = new ArrayList<ConsumerDeposit>();
        listView = (MoreListView) findViewById(R.id.rechargeListView);

        adapter = new PersonalRechargeRecordsAdapter(records, this);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        listView.setLoadMoreText(R.string.click_load_more);
    }

    @Override
    protected void onResume() {
        // Each resume reloads from the first row. The reset is skipped while a request is in
        // flight, and loadRecords then does nothing because loading is still true.
        if (!loading) {
            offset = 0;
            hasMore = false;
            adapter.getRecords().clear();
            adapter.notifyDataSetChanged();
        }
        loadRecords(true);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public final int getPageType() {
        // Fixed page-type code for this screen.
        return 5;
    }

    @Override
    public final void onDataMessage(Message msg) {
        ConsumerDepositHolder holder = (ConsumerDepositHolder) msg.obj; // 充值记录
        List<ConsumerDeposit> targetRecords = null;
        // A null holder and a null row list are both treated as having no records at all.
        if (holder == null || (targetRecords = holder.getConsumerDeposits()) == null) { // FAIL
            showTipView(R.drawable.original_empty_icon, R.string.no_recharge_record, R.string.no_recharge_tip);
            showEmptyState();
        } else {
            if (targetRecords.size() != 0) { // SUCCESS
                adapter.updateRecords(targetRecords);
            } else {
                // An empty page with a total of 0 shows the empty tip only if nothing is listed
                // yet, and it returns before offset or hasMore change.
                if (holder.getTotalCount() == 0) { // EMPTY
                    if (adapter.getCount() == 0) {
                        showTipView(R.drawable.original_empty_icon, R.string.no_recharge_record, R.string.no_recharge_tip);
                        showEmptyState();
                        return;
                    }
                }
            }
            // Example: totalCount is 15. After the first reply the adapter reports 10 rows, so
            // hasMore stays false. Once a second reply brings the count to 15, hasMore becomes
            // true and isLoadFinished reports true.
            if (holder.getTotalCount() == adapter.getCount() && holder.getTotalCount() != 0) {
                hasMore = true;
            }
            // Offset moves by the number of rows this reply returned.
            offset += targetRecords.size();
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onLoadMore() {
        loadRecords(false);
    }

    @Override
    public final boolean isLoadFinished() {
        return hasMore;
    }

    private void showEmptyState() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected final void onButtonClick() {
        // A retry from the failure view reloads at the current offset and shows the loading bar.
        loadRecords(true);
    }

    /**
     * 点击下方的按钮启动充值页面
     */
    @Override
    protected final void onConfirm() {
        startActivity(new Intent(PersonalRechargeRecordActivity.this, PersonalRechargeActivity.class));
    }
}
