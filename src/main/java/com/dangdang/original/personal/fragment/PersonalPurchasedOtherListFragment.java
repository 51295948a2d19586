/*
 * Lists the user's consumption records from GetMyOtherConsumeListRequest, ten at a time, in a
 * load-more list. The first page loads only once the view exists and the fragment is visible.
 * Later pages come from onLoadMore. onLoaded appends each page, moves offset forward and sets
 * noMoreData once the adapter count equals the total. An empty or missing reply, or a recognised
 * error, shows a status screen and emptyView. A page with rows hides emptyView again.
 */
package com.dangdang.original.personal.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dangdang.original.OriginalMainActivity;
import com.dangdang.original.R;
import com.dangdang.original.common.ui.MoreListView;
import com.dangdang.original.common.ui.MoreListView.OnLoadListener;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.GetMyOtherConsumeListRequest;
import com.dangdang.original.personal.adapter.PersonalOtherCosumeAdapter;
import com.dangdang.original.personal.domain.OtherConsume;
import com.dangdang.original.personal.domain.OtherConsumeListHolder;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.log.LogM;

import java.util.ArrayList;
import java.util.List;

public class PersonalPurchasedOtherListFragment extends PersonalBaseFrament implements MoreListView.OnLoadListener {

	public static final String TAG = PersonalPurchasedOtherListFragment.class.getSimpleName();
	private MoreListView listView;
	private PersonalOtherCosumeAdapter adapter;
	private int offset = 0;
	private List<OtherConsume> otherConsumeList;
	private boolean noMoreData;
	private boolean viewCreated;
	private boolean firstLoadDone;

	/**
	 * While the loading flag is set, the call sends nothing. Otherwise it asks for rows offset to
	 * offset plus 9, for example 0..9 and then 10..19.
	 */
	private void loadOthers(boolean showLoading) {
		if (!loading) {
			loading = true;
			if (showLoading) {
				showLoading(rootView, 0);
			}
			sendRequest(new GetMyOtherConsumeListRequest(offset, offset + 10 - 1, handler));
		}
	}

	/**
	 * There is no matching hide helper. onLoaded clears emptyView inline instead.
	 */
	private boolean loadingShown = false;

	private void showLoadingIndicator() {
		if (!loadingShown) {
			emptyView.setVisibility(View.VISIBLE);
			loadingShown = true;
		}
	}

	@Override
	public final View createView(LayoutInflater inflater) {
		if (rootView == null) {
			rootView = (ViewGroup) inflater.inflate(R.layout.frame_layout, null);
		} else {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		if (otherConsumeList == null) {
			otherConsumeList = new ArrayList<OtherConsume>();
		}
		// A new handler is made for each rebuilt view, and list requests deliver their replies
		// through it.
		handler = new MyHandler(this);
		listView = (MoreListView) getListView();
		adapter = new PersonalOtherCosumeAdapter(getActivity());
		// The adapter starts with the rows already loaded, if any.
		adapter.setConsumes(otherConsumeList);
		listView.setAdapter(adapter);
		listView.setOnLoadListener(this);
		listView.setLoadMoreText(R.string.purchased_load_more);
		// loadData does nothing until this flag is set, so it must be set before the call below.
		viewCreated = true;
		loadData();
		return rootView;
	}

	@Override
	protected final void onGoToStore() {
		Intent intent = new Intent(getActivity(), OriginalMainActivity.class);
		intent.putExtra("EXTRA_MAIN_TAG", "EXTRA_MAIN_TAG_BOOK_STORE");
		startActivity(intent);
	}

	@Override
	protected final void onRetry() {
		loadOthers(true);
		super.onRetry();
	}

	@Override
	protected final void loadData() {
		// Needs a built view, visibility to the user and no earlier first load. firstLoadDone is
		// set after the call, so this path asks for the first page once.
		if (viewCreated && visibleToUser && !firstLoadDone) {
			loadOthers(true);
			firstLoadDone = true;
		}
	}

	@Override
	public final void onLoaded(Message msg) {
		OtherConsumeListHolder holder = (OtherConsumeListHolder) msg.obj;
		if (holder == null) {
			showStatus(R.drawable.message_empty_bg, R.string.no_order, R.string.go_to_store);
			this.showLoadingIndicator();
			return;
		}
		if (holder.getTotal() == 0) {
			showStatus(R.drawable.message_empty_bg, R.string.no_order, R.string.go_to_store);
			this.showLoadingIndicator();
			return;
		}
		// A total under 10 with an empty page is also treated as no records, for example total 3
		// with no rows returned. A total of 10 or more with an empty page falls through and
		// appends nothing.
		if (holder.getTotal() < 10 && holder.getOtherCounsumeList().size() == 0) {
			showStatus(R.drawable.message_empty_bg, R.string.no_order, R.string.go_to_store);
			this.showLoadingIndicator();
			return;
		}
		LogM.log(fragmentName, holder.toString());
		// Keeps every page's rows for a recreated view; setConsumes appends a page once the
		// adapter holds a full first page.
		otherConsumeList.addAll(holder.getOtherCounsumeList());
		adapter.setConsumes(holder.getOtherCounsumeList());
		// offset moves forward by 10 only when the total is more than one page. With total 14, the
		// first page takes offset from 0 to 10. The next page returns 4 rows, bringing the adapter
		// to 14, so noMoreData becomes true.
		if (holder.getTotal() > 10) {
			offset += 10;
		}
		if (holder.getTotal() == adapter.getCount()) {
			noMoreData = true;
		}
		// Hides emptyView only if an earlier status display left it shown.
		if (loadingShown) {
			emptyView.setVisibility(View.GONE);
			loadingShown = false;
		}
	}

	@Override
	public final void onError(Message msg) {
		// Only ResultExpCode errors change the screen. Each branch then shows emptyView.
		if (msg != null && msg.obj instanceof ResultExpCode) {
			ResultExpCode result = (ResultExpCode) msg.obj;
			if ("10007".equals(result.errorCode)) {
				showStatus(R.drawable.message_empty_bg, R.string.no_order, R.string.go_to_store);
			} else if ("9998".equals(result.errorCode)) {
				showEmptyState();
			} else {
				showErrorState();
			}

			this.showLoadingIndicator();
		}
	}

	@Override
	public final void onFragmentDestroy() {
	}

	@Override
	public final void onAnimationEnd() {
	}

	/**
	 * No indicator is shown for later pages. The request is skipped while another load is pending.
	 */
	@Override
	public final void onLoadMore() {
		loadOthers(false);
	}

	@Override
	public final boolean isLoadFinished() {
		return noMoreData;
	}

	/**
	 * Page-time statistics start on resume and end on pause. Both are keyed by the class's simple
	 * name.
	 */
	@Override
	public void onResume() {
		super.onResume();
		UmengStatistics.startPage(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengStatistics.endPage(getClass().getSimpleName());
	}
}
