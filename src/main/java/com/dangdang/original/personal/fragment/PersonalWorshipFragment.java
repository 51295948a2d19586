/*
 * Shows a paged list of worship records and lets the user act on each row. loadRecords asks for a
 * ten-row window starting at offset, and every network reply arrives on the shared handler, which
 * routes it by message code to onLoaded, onError or an inline branch. The records list is the same
 * object the adapter renders, so each change is followed by notifyDataSetChanged. The loading flag
 * stops overlapping list requests, requested limits the first load to one, and needRefresh makes
 * onResume reload after a trip to the rewards store. Row taps open a user page, long taps offer
 * deletion, and row buttons send a worship request or open the red envelope screen.
 */
package com.dangdang.original.personal.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dangdang.original.R;
import com.dangdang.original.common.ui.MoreListView;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.DeleteWorshipRecordRequest;
import com.dangdang.original.network.request.GetWorshipRecordRequest;
import com.dangdang.original.network.request.WorshipRequest;
import com.dangdang.original.personal.activity.SendRedEnvelopeActivity;
import com.dangdang.original.personal.adapter.PersonalWorshipAdapter;
import com.dangdang.original.personal.dialog.DeleteWorshipDialog;
import com.dangdang.original.personal.domain.WorshipRecord;
import com.dangdang.original.store.activity.StorePersonalActivity;
import com.dangdang.original.store.activity.StoreRewardsActivity;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * MoreListView calls onLoadMore when the user asks for more rows, and asks isLoadFinished for the
 * list state.
 */
public class PersonalWorshipFragment extends PersonalBaseFrament implements MoreListView.OnLoadListener {
    public static final String TAG = PersonalWorshipFragment.class.getSimpleName();
    Context context;
    /**
     * Passed to the adapter in createView, so row positions from the list view index straight into
     * this list.
     */
    List<WorshipRecord> records = new ArrayList();
    private MoreListView listView;
    PersonalWorshipAdapter adapter;
    /**
     * Set by loadData once the first request is sent, so later loadData calls send nothing.
     */
    private boolean requested;
    /**
     * Returned as is by isLoadFinished; the shown code only ever sets it to true.
     */
    private boolean hasMore;
    /**
     * Start index of the next window; offset 20 requests indexes 20 to 29.
     */
    int offset = 0;
    /**
     * Set when the store is opened, and consumed once by onResume to reload.
     */
    private boolean needRefresh;
    /**
     * Keeps showFooter from repeating and lets the next non-empty result hide emptyView again.
     */
    private boolean footerShown = false;
    /**
     * Set in createView, so loadData sends nothing before the list view and adapter exist.
     */
    private boolean initialized;

    @Override
    public final void onLoaded(Message msg) {
        int type;
        List result;
        switch (msg.what) {
            case 120:
                result = (List) msg.obj;
                // The local type shadows the field, which is reached as
                // PersonalWorshipFragment.this.type; arg1 is what controls the branches below.
                type = msg.arg1;
                // Picks one of two empty-state texts by the fragment's type: 0 takes the first,
                // any other value the second.
                int emptyTip = PersonalWorshipFragment.this.type == 0 ? 2131231307 : 2131231308;
                // A null list or an arg1 of 0 falls through to the empty state and footer, even if
                // rows are already shown.
                if (result != null && type != 0) {
                    PersonalWorshipFragment.this.records.addAll(result);
                    // With arg1 10 the offset stays put, since 10 is not greater than 10; with
                    // arg1 25 it moves forward by 10.
                    if (type > 10) {
                        PersonalWorshipFragment.this.offset += 10;
                    }
                    PersonalWorshipFragment.this.adapter.notifyDataSetChanged();
                    // hasMore becomes true only when arg1 equals the adapter's row count, for
                    // example 10 rows shown and arg1 10.
                    if (type == PersonalWorshipFragment.this.adapter.getCount()) {
                        PersonalWorshipFragment.this.hasMore = true;
                    }

                    // Data has arrived, so the footer shown by an earlier empty or failed result
                    // is hidden again.
                    if (PersonalWorshipFragment.this.footerShown) {
                        PersonalWorshipFragment.this.emptyView.setVisibility(View.GONE);
                        PersonalWorshipFragment.this.footerShown = false;
                    }

                    return;
                }

                showStatus(2130837718, emptyTip,
                        2131231302);
                showFooter();
                return;
            // Code 229 comes through the handler without clearing loading and only shows a toast.
            case 229:
                UiUtil.showToast(2131231242);
                break;
        }

    }

    /**
     * Read from the bundle_key_type argument, default 0, and passed to the adapter and to list and
     * delete requests; only type 0 updates counts locally after a worship reply.
     */
    int type = 0;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position is used directly as an index into records.
            WorshipRecord item = PersonalWorshipFragment.this.records.get(position);
            Intent i = new Intent(PersonalWorshipFragment.this.getActivity(), StorePersonalActivity.class);
            i.putExtra("cust_id", item.getCustId());
            PersonalWorshipFragment.this.startActivity(i);
        }
    };
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            WorshipRecord item = PersonalWorshipFragment.this.records.get(position);
            DeleteWorshipDialog dialog = new DeleteWorshipDialog(context, item, deleteListener);
            dialog.show();
            // Returning true consumes the long press, so the item click listener is not also
            // fired.
            return true;
        }
    };
    DeleteWorshipDialog.IDeleteWorshipListener deleteListener = new DeleteWorshipDialog.IDeleteWorshipListener() {
        @Override
        public final void onDelete(WorshipRecord record) {
            DeleteWorshipRecordRequest request = new DeleteWorshipRecordRequest(record.getRecordId(), handler, record.getCustId(), type);
            // The delete request is sent, but rows are removed locally right away without waiting
            // for its reply.
            sendRequest(request);
            // Remove every local copy of the deleted record and shift the paging offset back
            int size = PersonalWorshipFragment.this.records.size();
            for (int i = 0; i < size; i++) {
                WorshipRecord r = PersonalWorshipFragment.this.records.get(i);
                // Matching uses equals, and i-- revisits the index after a removal; with [A,B,B,C]
                // and B deleted, both B entries go, size ends at 2, and an offset of 20 becomes
                // 18.
                if (record.equals(r)) {
                    PersonalWorshipFragment.this.records.remove(i);
                    i--;
                    size = PersonalWorshipFragment.this.records.size();
                    // Each removed row moves a nonzero next page's start index back by one, so the
                    // next page neither skips nor repeats a server row.
                    if (PersonalWorshipFragment.this.offset > 0) {
                        PersonalWorshipFragment.this.offset--;
                    }
                }
            }
            int emptyTip = PersonalWorshipFragment.this.type == 0 ? 2131231307 : 2131231308;
            // A delete that empties the list shows the same empty state as an empty load.
            if (PersonalWorshipFragment.this.records.size() == 0) {
                showStatus(2130837718, emptyTip, 2131231302);
                showFooter();
            }
            PersonalWorshipFragment.this.adapter.notifyDataSetChanged();
        }

        @Override
        public final void onCancel() {
        }
    };
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expects the button's tag to be an Integer row position, because it indexes into
            // records.
            int position = (Integer) v.getTag();
            WorshipRecord worship = PersonalWorshipFragment.this.records.get(position);
            switch (v.getId()) {
                case R.id.worship_content_item_smile_bt:
                    PersonalWorshipFragment.this.showLoading(PersonalWorshipFragment.this.rootView, 0);
                    // The row position goes with the request, and the 103 reply's arg1 is read
                    // back as this index.
                    PersonalWorshipFragment.this.sendRequest(new WorshipRequest(worship.getCustId(), worship.getNickName(), PersonalWorshipFragment.this.handler, position));
                    return;
                case R.id.worship_content_item_thanks_bt:
                    Intent i = new Intent(PersonalWorshipFragment.this.getActivity(), SendRedEnvelopeActivity.class);
                    i.putExtra("worship", worship);
                    PersonalWorshipFragment.this.startActivity(i);
                    return;
                default:
                    return;
            }
        }
    };
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply clears the spinner first. Only list replies clear the loading flag, so
            // list errors never block the next loadRecords.
            PersonalWorshipFragment.this.hideLoading(PersonalWorshipFragment.this.rootView);
            switch (msg.what) {
                case 103:
                    hideLoading(rootView);
                    // Code 103 carries an Integer, formatted into the toast, and a "date" long in
                    // its data bundle that becomes the row's last time.
                    if (msg.obj != null && (msg.obj instanceof Integer)) {
                        int result = ((Integer) msg.obj).intValue();
                        Bundle data = msg.getData();
                        long lastTime = data.getLong("date");
                        UiUtil.showToast(String.format(getString(2131230887), result));
                        if (PersonalWorshipFragment.this.type == 0) {
                            // For type 0 the matching row's count goes up by one locally, with no
                            // list reload.
                            WorshipRecord currentWorship = PersonalWorshipFragment.this.records.get(msg.arg1);
                            currentWorship.setTimes(currentWorship.getTimes() + 1);
                            currentWorship.setLastTime(lastTime);
                              PersonalWorshipFragment.this.adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 104:
                    hideLoading(rootView);
                    if (msg.obj != null && (msg.obj instanceof ResultExpCode)) {
                        ResultExpCode error = (ResultExpCode) msg.obj;
                        if (error != null) {
                            UiUtil.showToast(error.errorMessage);
                        }
                    }
                    break;
                // 119 and 230 both reach onError, but only 119 clears loading; onError acts only
                // on 119.
                case 119:
                case 230:
                    if (msg.what == 119) {
                        PersonalWorshipFragment.this.loading = false;
                    }
                    onError(msg);
                    break;
                // 120 and 229 both reach onLoaded, but only 120 clears loading.
                case 120:
                case 229:
                    if (msg.what == 120) {
                        PersonalWorshipFragment.this.loading = false;
                    }
                    onLoaded(msg);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Does nothing while a list request is in flight, so a load-more during a refresh is dropped
     * rather than queued; refresh adds the spinner, load-more does not.
     */
    private void loadRecords(boolean refresh) {
        if (!loading) {
            loading = true;
            if (refresh) {
                showLoading(this.rootView, 0);
            }
            // Requests offset to offset + 9; with offset 0 the arguments are 0 and 9.
            sendRequest(new GetWorshipRecordRequest(type, offset, offset + 10 - 1, handler));
        }
    }

    final void showFooter() {
        if (!footerShown) {
            // 0 is View.VISIBLE.
            emptyView.setVisibility(0);
            footerShown = true;
        }
    }

    @Override
    public final View createView(LayoutInflater inflater) {
        // A reused rootView is detached from its old parent first, because a view that still has a
        // parent cannot be attached elsewhere.
        if (this.rootView == null) {
            this.rootView = (ViewGroup) inflater.inflate(2130903134, null);
        } else if (this.rootView.getParent() != null) {
            ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
        }
        this.context = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.type = bundle.getInt("bundle_key_type", 0);
        }
        this.listView = (MoreListView) getListView();
        // A new adapter is built on each createView over the same records list, so rows loaded
        // earlier appear again at once.
        this.adapter = new PersonalWorshipAdapter(this.context, this.type, this.listView, this.records, this.buttonClickListener);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnLoadListener(this);
        this.listView.setOnItemClickListener(this.itemClickListener);
        this.listView.setOnItemLongClickListener(this.itemLongClickListener);
        this.listView.setLoadMoreText(2131231327);
        this.initialized = true;
        this.needRefresh = false;
        // Called after initialized is set, so the first call can pass its check when the page is
        // visible.
        loadData();
        return this.rootView;
    }

    @Override
    public final void onError(Message msg) {
        // Error details are only logged; the user sees a state change only when nothing has loaded
        // yet.
        if (msg != null && msg.obj != null && (msg.obj instanceof ResultExpCode)) {
            ResultExpCode error = (ResultExpCode) msg.obj;
            LogM.log(getClass().getSimpleName(), "get data failed " + error);
        }
        // A failed first load shows the error state, whose button retries.
        if (msg != null && msg.what == 119 && this.records.size() == 0) {
            showErrorState();
            showFooter();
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
        // Load-more goes through the same guard as a refresh but shows no spinner.
        loadRecords(false);
    }

    @Override
    public final boolean isLoadFinished() {
        return this.hasMore;
    }

    @Override
    protected final void onRetry() {
        // Loads the window at the current offset and appends it; records and offset are not reset
        // here.
        loadRecords(true);
        super.onRetry();
    }

    @Override
    protected final void onGoToStore() {
        Intent intent = new Intent(getActivity(), StoreRewardsActivity.class);
        this.startActivity(intent);
        // onResume sees this flag after the store closes and calls onRetry.
        this.needRefresh = true;
    }

    @Override
    protected final void loadData() {
        // Needs the view built, the page visible and no earlier first request.
        if (this.initialized && this.visibleToUser && !this.requested) {
            loadRecords(true);
            this.requested = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with startPage in onResume, both keyed by the class's simple name.
        UmengStatistics.endPage(PersonalWorshipFragment.class.getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengStatistics.startPage(PersonalWorshipFragment.class.getSimpleName());
        if (this.needRefresh) {
            onRetry();
        }
        // Cleared after the check, so one store visit triggers at most one reload.
        this.needRefresh = false;
    }
}
