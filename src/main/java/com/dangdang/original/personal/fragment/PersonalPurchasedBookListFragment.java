/*
 * Lists the user's purchased books page by page in a load-more list, and lets a row open its
 * purchase detail or download its book. The first page loads only once the view exists and the
 * fragment is visible. Later pages come from onLoadMore. Each GetMyBoughtListRequest asks for ten
 * rows starting at offset. onLoaded, on message 120, appends them, moves offset forward and sets
 * noMoreData once the adapter holds the total. A part-buy click sends GetMediasBySaleIdRequest.
 * onLoaded treats message 101 as a sale detail and downloads its first book. Replies and errors
 * also toggle emptyView through loadingShown.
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
import com.dangdang.original.common.util.StoreUtil;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.GetMediasBySaleIdRequest;
import com.dangdang.original.network.request.GetMyBoughtListRequest;
import com.dangdang.original.personal.activity.PersonalBoughtDetailListActivity;
import com.dangdang.original.personal.adapter.PersonalPurchasedRecordsAdapter;
import com.dangdang.original.personal.adapter.PersonalPurchasedRecordsAdapter.OnListener;
import com.dangdang.original.personal.domain.Bought;
import com.dangdang.original.personal.domain.BoughtListHolder;
import com.dangdang.original.store.domain.StoreBook;
import com.dangdang.original.store.domain.StoreSaleDetail;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.ClickUtil;
import com.dangdang.zframework.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonalPurchasedBookListFragment extends PersonalBaseFrament implements MoreListView.OnLoadListener, PersonalPurchasedRecordsAdapter.OnListener {

	public static final String TAG = PersonalPurchasedBookListFragment.class.getSimpleName();
	private int offset = 0;
	private List<Bought> boughtList;
	private PersonalPurchasedRecordsAdapter adapter;
	private MoreListView listView;
	private boolean noMoreData;
	private boolean viewCreated;
	private boolean firstLoadDone;

	/**
	 * While the loading flag is set, the call sends nothing, so a load-more during a pending
	 * request is ignored. The end index is offset plus 9: offset 0 asks for 0..9, and offset 10
	 * asks for 10..19.
	 */
	private void loadBooks(boolean showLoading) {
		if (!loading) {
			loading = true;
			if (showLoading) {
				showLoading(rootView, 0);
			}
			sendRequest(new GetMyBoughtListRequest(offset, offset + 10 - 1, handler));
		}
	}

	/**
	 * Records whether emptyView is shown, so the show and hide helpers change visibility only on
	 * a real transition.
	 */
	private boolean loadingShown = false;

	private void showLoadingIndicator() {
		if (!loadingShown) {
			emptyView.setVisibility(View.VISIBLE);
			loadingShown = true;
		}
	}

	private void hideLoadingIndicator() {
		if (loadingShown) {
			emptyView.setVisibility(View.GONE);
			loadingShown = false;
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
		if (boughtList == null) {
			boughtList = new ArrayList<Bought>();
		}
		// A new handler is made for each rebuilt view, and the requests are given it to deliver
		// their replies.
		handler = new MyHandler(this);
		listView = (MoreListView) getListView();
		adapter = new PersonalPurchasedRecordsAdapter(getActivity(), this);
		// On a rebuilt view, the adapter starts with the rows already loaded.
		adapter.updateRecords(boughtList);
		listView.setAdapter(adapter);
		listView.setOnLoadListener(this);
		listView.setLoadMoreText(R.string.purchased_load_more);
		// loadData does nothing until this flag is set, so it must be set before the call below.
		viewCreated = true;
		loadData();
		return rootView;
	}

	@Override
	protected final void loadData() {
		// All three conditions must hold: a view to fill, the fragment visible to the user, and no
		// earlier first load. firstLoadDone is set right after the call, so the first page is
		// requested from here at most once.
		if (viewCreated && visibleToUser && !firstLoadDone) {
			loadBooks(true);
			firstLoadDone = true;
		}
	}

	@Override
	protected final void onGoToStore() {
		Intent intent = new Intent(getActivity(), OriginalMainActivity.class);
		intent.putExtra("EXTRA_MAIN_TAG", "EXTRA_MAIN_TAG_BOOK_STORE");
		startActivity(intent);
	}

	/**
	 * Requests the current page again with the indicator, then runs the base class's own retry
	 * handling.
	 */
	@Override
	protected final void onRetry() {
		loadBooks(true);
		super.onRetry();

	}

	@Override
	public final void onLoaded(Message msg) {
		switch (msg.what) {
		// 120 carries a bought-list page. A null holder or a total of 0 shows the no-order status
		// with a go-to-store action, and emptyView stays shown.
		case 120:
			BoughtListHolder holder = (BoughtListHolder) msg.obj;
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
			LogM.log(fragmentName, holder.toString());
			boughtList.addAll(holder.getBoughtList());
			adapter.updateRecords(holder.getBoughtList());
			// offset moves on only when the total is more than one page. With total 25, offset
			// goes 0, 10, 20 over three pages. With total 8, it stays at 0.
			if (holder.getTotal() > 10) {
				offset += 10;
			}
			// With total 25, pages of 10, 10 and 5 bring the adapter to 25, and isLoadFinished
			// then returns true.
			if (holder.getTotal() == adapter.getCount()) {
				noMoreData = true;
			}
			this.hideLoadingIndicator();
			break;

		// Only the first media in the sale detail is downloaded. A null detail, or a missing or
		// empty media list, shows a toast and the no-order status.
		case 101:
			StoreSaleDetail saleDetail = (StoreSaleDetail) msg.obj;
			if ((null != saleDetail) && (null != saleDetail.getMediaList()) && !saleDetail.getMediaList().isEmpty()) {
				LogM.log(fragmentName, saleDetail.getMediaList().toString());
				StoreBook book = saleDetail.getMediaList().get(0);
				StoreUtil.downloadBook(getActivity(), book, false);
				this.hideLoadingIndicator();
			} else {
				UiUtil.showToast("获取书籍信息失败");
				showStatus(R.drawable.message_empty_bg, R.string.no_order, R.string.go_to_store);
				this.showLoadingIndicator();
			}

			break;
		}
	}

	@Override
	public final void onError(Message msg) {
		// Messages without a ResultExpCode are ignored. Each recognised code selects one of three
		// status screens, and every branch then shows emptyView.
		if (msg != null && msg.obj instanceof ResultExpCode) {
			ResultExpCode result = (ResultExpCode) msg.obj;
			// The codes are compared as strings. 10007 reuses the no-order screen, 9998 shows the
			// empty state, and any other code shows the error state.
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

	@Override
	public final void onLoadMore() {
		loadBooks(false);
	}

	@Override
	public final boolean isLoadFinished() {
		return noMoreData;
	}

	/**
	 * Fast repeated taps are dropped. position indexes the adapter's records, and the three values
	 * are passed to the detail activity as strings.
	 */
	@Override
	public final void onWholeBuyClicked(int position) {
		if (ClickUtil.isFastClick()) {
			return;
		}
		String boughtId = String.valueOf(adapter.getBoughtRecords().get(position).getBoughtId());
		String saleId = String.valueOf(adapter.getBoughtRecords().get(position).getSaleId());
		String mediaTitle = String.valueOf(adapter.getBoughtRecords().get(position).getMediaTitle());
		Intent intent = new Intent(getActivity(), PersonalBoughtDetailListActivity.class);
		intent.putExtra("extra_boughtid", boughtId);
		intent.putExtra("extra_saleid", saleId);
		intent.putExtra("extra_mediaTitle", mediaTitle);
		startActivity(intent);
	}

	/**
	 * Fast repeated taps are dropped. The sale id of the tapped record is sent through the same
	 * handler as the list requests.
	 */
	@Override
	public final void onPartBuyClicked(int position) {
		if (ClickUtil.isFastClick()) {
			return;
		}
		String saleId = String.valueOf(adapter.getBoughtRecords().get(position).getSaleId());
		LogM.log(fragmentName, "saleId=" + saleId);
		sendRequest(new GetMediasBySaleIdRequest(saleId, handler));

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
