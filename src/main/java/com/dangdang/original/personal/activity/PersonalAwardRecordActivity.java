/*
 * Lists award records of one type, taken from the intent's "type" extra, in pages of ten.
 * loadRecords sends a GetActivityAwardListRequest whose reply arrives at onDataMessage with
 * records, or at onUiMessage with an error code. MoreListView asks for more through onLoadMore
 * until isLoadFinished reports mAllLoaded. The inherited loading flag blocks overlapping requests,
 * and mFooterShown tracks the bottom bar shown for the empty and error states.
 */
package com.dangdang.original.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.dangdang.original.R;
import com.dangdang.original.common.ui.MoreListView;
import com.dangdang.original.common.ui.MoreListView.OnLoadListener;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.GetActivityAwardListRequest;
import com.dangdang.original.personal.adapter.PersonalAwardRecordsAdapter;
import com.dangdang.original.personal.adapter.PersonalAwardRecordsAdapter.OnItemListener;
import com.dangdang.original.personal.domain.AwardListHolder;
import com.dangdang.original.personal.domain.AwardRecord;
import com.dangdang.zframework.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonalAwardRecordActivity extends PersonalBaseActivity implements
		OnClickListener, OnLoadListener, OnItemListener {

	private int mType;
	private MoreListView mListView;
	private PersonalAwardRecordsAdapter mAdapter;
	/**
	 * Start index of the next page; each request covers mOffset to mOffset + 9.
	 */
	private int mOffset = 0;
	private List<AwardRecord> mRecords;
	private boolean mAllLoaded = false;
	private boolean mFooterShown = false;
	private MyHandler mHandler;
	private GetActivityAwardListRequest mRequest;

	@Override
	protected final void releaseResources() {

	}

	@Override
	protected final void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_award_record);
		super.init(savedInstanceState);
		Intent intent = getIntent();
		// A missing extra gives type 0.
		mType = intent.getIntExtra("type", 0);
		mRecords = new ArrayList<AwardRecord>();
		rootView = (ViewGroup) getWindow().getDecorView();
		mHandler = new MyHandler(this);

		mListView = (MoreListView) findViewById(R.id.list_view);
		mAdapter = new PersonalAwardRecordsAdapter(mRecords, this);
		mListView.init();
		mListView.setAdapter(mAdapter);
		mListView.setOnLoadListener(this);
		mListView.setLoadMoreText(2131231327);

		loadRecords(true);
	}

	@Override
	public final void onUiMessage(Message message) {
		if (message != null) {
			Object object = message.obj;
			if (object != null && object instanceof ResultExpCode) {
				ResultExpCode code = (ResultExpCode) object;
				// "9998" marks a network failure
				if ("9998".equals(code.errorCode)) {
					showLoadFailed();
				} else {
					// Every other error code is treated as an empty result; both cases then reveal
					// the footer.
					showEmptyData();
				}
				showFooter();
			}
		}
	}

	@Override
	public final void onDataMessage(Message message) {
		AwardListHolder holder = (AwardListHolder) message.obj;
		if (holder != null && holder.getUserActivityRecordList() != null
				&& holder.getUserActivityRecordList().size() > 0) {
			mAdapter.setRecords(holder.getUserActivityRecordList());
			// The offset advances only when the total exceeds one page. A total of 8 keeps mOffset
			// at 0, while a total of 25 moves it from 0 to 10, so the next request asks for 10 to
			// 19.
			if (holder.getUserActivityRecordTotal() > 10) {
				mOffset += 10;
			}
			// Loading stops once the adapter's count equals the server total; for example, a total
			// of 8 with 8 records shown sets mAllLoaded.
			if (holder.getUserActivityRecordTotal() == mAdapter.getCount()) {
				mAllLoaded = true;
			}
			// Hides a footer left from an earlier empty or failed load.
			if (mFooterShown) {
				bottomBar.setVisibility(View.GONE);
				mFooterShown = false;
			}
		} else {
			showTipView(R.drawable.loading_empty_icon,
					R.string.absolutely_no_data_for_the_moment, 0);
			showFooter();
		}
	}

	private void loadRecords(boolean isInit) {
		// Skips the call while a request is marked as in flight.
		if (loading) {
			return;
		}
		loading = true;
		// Only the first load and the retry button show the full-screen overlay; load-more
		// requests show none.
		if (isInit) {
			showLoading(rootView, 0);
		}

		// With mOffset at 10, for example, this requests records 10 through 19.
		mRequest = new GetActivityAwardListRequest(mType, mOffset, mOffset
				+ 10 - 1, mHandler);
		sendRequest(mRequest);
	}

	@Override
	public final int getPageType() {
		return 12;
	}

	private void showFooter() {
		// mFooterShown keeps the visibility change from being repeated.
		if (!mFooterShown) {
			bottomBar.setVisibility(View.VISIBLE);
			mFooterShown = true;
		}
	}

	@Override
	public final void onLoadMore() {
		loadRecords(false);
	}

	@Override
	public final boolean isLoadFinished() {
		return mAllLoaded;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_read:
			UiUtil.showToast("按章下载");
			break;
		}
	}

	@Override
	protected final void onButtonClick() {
		loadRecords(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public final void onItemClick(View view, AwardRecord record) {
		// Sets this activity as the click listener of the item's view, so clicks on it reach
		// onClick, which reacts only to btn_read.
		view.setOnClickListener(this);
	}
}
