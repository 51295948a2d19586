/*
 * Shows a paged message list with pull to refresh, fetching ten messages at a time. init puts the
 * list inside a PullToRefreshListView, adds a footer that reports load status, and calls
 * loadMessages. Results are handled in onDataMessage, which appends pages, and onUiMessage, which
 * covers end of data and errors. pageOffset and hasLoadedAll hold the paging state: a pull-down
 * resets both, onDataMessage advances the offset, and stopping a scroll at the list end calls
 * onLoadMore.
 */
package com.dangdang.original.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.GetMessageRequest;
import com.dangdang.original.personal.adapter.PersonalMsgListAdapter;
import com.dangdang.original.personal.adapter.PersonalMsgListAdapter.OnItemListener;
import com.dangdang.original.personal.domain.MessageHolder;
import com.dangdang.original.store.activity.StoreLuckyActivity;
import com.dangdang.original.store.activity.StorePersonalActivity;
import com.dangdang.zframework.utils.UiUtil;
import com.dangdang.zframework.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.dangdang.zframework.view.pulltorefresh.PullToRefreshListView;

public class PersonalMsgActivity extends PersonalBaseActivity implements AbsListView.OnScrollListener, OnItemListener,
		OnRefreshListener {
	/**
	 * Set once no further pages are expected; onLoadMore then only shows the end footer, and a
	 * pull-down clears it.
	 */
	private boolean hasLoadedAll;
	/**
	 * Position of the first message of the next page requested.
	 */
	private int pageOffset = 0;
	private PersonalMsgListAdapter adapter;
	private ListView listView;
	private PullToRefreshListView refreshListView;
	private ViewGroup listContainer;
	private View footerView;
	private View footerStatusView;
	private ProgressBar loadingProgress;
	private TextView footerText;
	private String emptyText;

	@Override
	protected final void init(Bundle savedInstanceState) {
		setContentView(R.layout.original_personal_msg);
		super.init(savedInstanceState);
		handler = new MyHandler(this);
		rootView = (ViewGroup) getWindow().getDecorView();
		listContainer = (ViewGroup) findViewById(R.id.list);
		footerView = LayoutInflater.from(this).inflate(R.layout.dd_original_list_footer, null);

		refreshListView = new PullToRefreshListView(this, 3);
		refreshListView.setOnRefreshListener(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		refreshListView.setLayoutParams(params);
		refreshListView.initHeader();
		refreshListView.initFooter();
		listContainer.addView(refreshListView);

		footerStatusView = footerView.findViewById(R.id.footer_status);
		loadingProgress = (ProgressBar) footerStatusView.findViewById(R.id.list_load_bar);
		footerText = (TextView) footerStatusView.findViewById(R.id.list_load_txt);

		emptyText = getString(R.string.load_no_more_data);
		footerStatusView.setVisibility(View.GONE);
		listView = refreshListView.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(getResources().getDrawable(R.color.original_line));
		listView.setDividerHeight(UiUtil.dip2px(this, 1));
		adapter = new PersonalMsgListAdapter(this, rootView);
		adapter.addMessages(null);
		// The footer is added before setAdapter and is not selectable.
		listView.addFooterView(footerView, null, false);
		listView.setOnScrollListener(this);
		listView.setFooterDividersEnabled(false);
		listView.setAdapter(adapter);
		loadMessages(true);
	}

	@Override
	public final void onUiMessage(Message msg) {
		if (msg != null) {
			ResultExpCode code = (ResultExpCode) msg.obj;
			// Response code 0 with rows already listed counts as end of data; otherwise error code
			// "9998" shows the load-failed view and any other result shows the empty view.
			if (code.responseCode == 0 && adapter.getCount() > 0) {
				hasLoadedAll = true;
				showFooterEnd();
			} else {
				if ("9998".equals(code.errorCode)) {
					showLoadFailed();
				} else {
					showEmptyData();
				}
			}
			showContentView();
		}
	}

	@Override
	public final void onDataMessage(Message msg) {
		// Branches run in order: a null holder shows the no-message tip; an empty or null list
		// while rows are already shown marks the end; an empty or null list with no rows shows the
		// tip; anything else is appended as a page.
		MessageHolder holder = (MessageHolder) msg.obj;
		bottomBar.setVisibility(View.GONE);
		if (holder == null) {
			showTipView(R.drawable.dd_no_msg, R.string.no_message, 0);
			showContentView();
		} else if ((holder.getMessageList() == null || holder.getMessageList().size() == 0) && adapter.getCount() > 0) {
			hasLoadedAll = true;
			showFooterEnd();
		} else if (holder.getMessageList() == null && adapter.getMessages().size() == 0) {
			showTipView(R.drawable.dd_no_msg, R.string.no_message, 0);
			showContentView();
		} else if (holder.getMessageList().size() == 0 && adapter.getMessages().size() == 0) {
			showTipView(R.drawable.dd_no_msg, R.string.no_message, 0);
			showContentView();
		} else {
			// An offset of 0 means a first page or a refresh, so the old rows are dropped before
			// adding.
			if (pageOffset == 0) {
				adapter.clearMessages();
			}
			// The offset moves on only when the total is above 10: a total of 25 sets it to 10, so
			// the next request covers 10 to 19. A total of 10 or less marks everything as loaded.
			if (holder.getMessageListTotal() > 10) {
				pageOffset += 10;
			} else {
				hasLoadedAll = true;
			}
			adapter.addMessages(holder.getMessageList());
		}
	}

	@Override
	protected final void releaseResources() {
	}

	@Override
	public final int getPageType() {
		return 21;
	}

	@Override
	public final void onSenderClick(String senderId) {
		if (senderId != null) {
			Intent intent = new Intent(this, StorePersonalActivity.class);
			intent.putExtra("cust_id", senderId);
			startActivity(intent);
		}
	}

	@Override
	public final void onPullDownToRefresh() {
		refreshListView.onRefreshComplete();
		pageOffset = 0;
		hasLoadedAll = false;
		loadMessages(true);
	}

	@Override
	public final void onShareClick() {
		startActivity(new Intent(this, StoreLuckyActivity.class));
	}

	private void loadMessages(boolean refresh) {
		// While the base class's loading flag is set, calls are dropped; only a refresh shows the
		// full-page overlay.
		if (!loading) {
			if (refresh) {
				showLoading(rootView, 0);
			}
			// Passes pageOffset and pageOffset + 9, so offset 10 gives 10 and 19.
			sendRequest(new GetMessageRequest(pageOffset, pageOffset + 10 - 1, handler));
		}
	}

	private void showFooterEnd() {
		footerStatusView.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
		// Falls back to library_empty_hint when emptyText is empty.
		if (!TextUtils.isEmpty(emptyText)) {
			footerText.setText(emptyText);
		} else {
			footerText.setText(R.string.library_empty_hint);
		}
	}

	private void showContentView() {
		bottomBar.setVisibility(View.VISIBLE);
	}

	private void onLoadMore() {
		if (hasLoadedAll) {
			showFooterEnd();
		} else {
			loadMessages(false);
			footerStatusView.setVisibility(View.VISIBLE);
			footerText.setText(R.string.loading_text);
			loadingProgress.setVisibility(View.VISIBLE);
		}
		logMessage(" onLoad() ");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Once scrolling stops, with 10 or more items (getCount includes the footer) more are
		// loaded only when the last item is visible. Below 10 items a load is always tried, and
		// that only shows the end footer once hasLoadedAll is set.
		if (scrollState == 0) {
			int last = listView.getLastVisiblePosition();
			int count = listView.getCount();
			if (count >= 10 && last == count - 1 && count > 0) {
				onLoadMore();
			} else if (count < 10) {
				onLoadMore();
			} else if (hasLoadedAll) {
				showFooterEnd();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public final void onMoreClick() {
	}

	@Override
	protected final void onButtonClick() {
		loadMessages(true);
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
	public final void onPullUpToRefresh() {
		refreshListView.onRefreshComplete();
		loadMessages(false);
	}
}
