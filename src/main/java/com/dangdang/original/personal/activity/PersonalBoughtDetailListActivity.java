/*
 * Pages through one purchase's records ten at a time in a MoreListView. One list view serves two
 * modes: while openedDetail is null it shows the orders, otherwise the chapters of the opened
 * order. loadPage, getListCount, isLoadFinished and back all branch on openedDetail, so
 * openedDetail and chapterAdapter are set and cleared together. Replies arrive through MyHandler,
 * which clears loading. A chapter click first looks up the sale's media (replies 101 and 102),
 * then opens the reader at the stored readChapterId.
 */
package com.dangdang.original.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.ui.MoreListView;
import com.dangdang.original.common.util.StoreUtil;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.GetMediasBySaleIdRequest;
import com.dangdang.original.network.request.GetMyBoughtChapterListRequest;
import com.dangdang.original.network.request.GetMyBoughtDetailListRequest;
import com.dangdang.original.personal.adapter.PersonalBoughtChapterAdapter;
import com.dangdang.original.personal.adapter.PersonalBoughtDetailAdapter;
import com.dangdang.original.personal.domain.BoughtChapter;
import com.dangdang.original.personal.domain.BoughtChapterListHolder;
import com.dangdang.original.personal.domain.BoughtDetail;
import com.dangdang.original.personal.domain.BoughtDetailListHolder;
import com.dangdang.original.store.domain.StoreSaleDetail;
import com.dangdang.zframework.utils.ClickUtil;
import com.dangdang.zframework.utils.DateUtil;
import com.dangdang.zframework.utils.UiUtil;

/**
 * 一本已购书籍的购买记录。An order of several chapters opens the list of its chapters (back
 * returns to the orders); a single chapter, from either list, opens the reader at it.
 */
public class PersonalBoughtDetailListActivity extends PersonalBaseActivity implements
		PersonalBoughtDetailAdapter.OnListener, PersonalBoughtChapterAdapter.OnListener,
		MoreListView.OnLoadListener {

	private static final int PAGE_SIZE = 10;

	private String boughtId;
	private String saleId;
	private MoreListView listView;
	private PersonalBoughtDetailAdapter detailAdapter;
	private int detailTotal;
	/**
	 * Non-null while the chapters of one order are shown.
	 */
	private BoughtDetail openedDetail;
	private PersonalBoughtChapterAdapter chapterAdapter;
	private int chapterTotal;
	/**
	 * The chapter to open once the book's media has arrived.
	 */
	private String readChapterId;

	@Override
	protected final void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_bought_detail);
		// The content view is set before super.init so the base class can find the title bar
		// buttons and the tip view.
		super.init(savedInstanceState);
		Intent intent = getIntent();
		boughtId = intent.getStringExtra("extra_boughtid");
		saleId = intent.getStringExtra("extra_saleid");
		((TextView) findViewById(R.id.txt_top_title)).setText(intent.getStringExtra("extra_mediaTitle"));
		handler = new MyHandler(this);
		// The decor view is used so the loading view covers the whole window.
		rootView = (ViewGroup) getWindow().getDecorView();
		listView = (MoreListView) findViewById(R.id.list_view);
		detailAdapter = new PersonalBoughtDetailAdapter(this, this);
		listView.setAdapter(detailAdapter);
		listView.setOnLoadListener(this);
		loadPage(true);
	}

	/**
	 * Asks for the next page of the list shown. Calls while a request is out are dropped.
	 */
	private void loadPage(boolean showLoadingView) {
		if (loading) {
			return;
		}
		loading = true;
		if (showLoadingView) {
			showLoading(rootView, 0);
		}
		if (openedDetail == null) {
			int start = detailAdapter.getCount();
			// The next page starts at the number of rows already shown and its second bound is
			// start + 9, e.g. with 10 rows shown the request asks for 10 and 19.
			sendRequest(new GetMyBoughtDetailListRequest(start, start + PAGE_SIZE - 1, boughtId, handler));
		} else {
			int start = chapterAdapter.getCount();
			sendRequest(new GetMyBoughtChapterListRequest(start, start + PAGE_SIZE - 1,
					openedDetail.getBoughtDetailId(), handler));
		}
	}

	@Override
	public final void onDataMessage(Message msg) {
		// Any successful reply hides the tip view, including the media reply.
		bottomBar.setVisibility(View.GONE);
		if (msg.what == 101) {
			StoreSaleDetail saleDetail = (StoreSaleDetail) msg.obj;
			if (saleDetail != null && saleDetail.getMediaList() != null && !saleDetail.getMediaList().isEmpty()) {
				// Only the first media of the sale is opened, at the chapter chosen before the
				// lookup.
				StoreUtil.openReadActivity(this, saleDetail.getMediaList().get(0), readChapterId, null);
			} else {
				UiUtil.showToast(R.string.get_book_info_failed);
			}
		} else if (msg.obj instanceof BoughtDetailListHolder) {
			BoughtDetailListHolder holder = (BoughtDetailListHolder) msg.obj;
			detailTotal = holder.getTotal();
			detailAdapter.setDetails(holder.getBoughtDetailList());
			if (detailAdapter.getCount() == 0) {
				// A button text of 0 hides the button, so an empty order list offers no retry.
				showTipView(R.drawable.message_empty_bg, R.string.no_order, 0);
				bottomBar.setVisibility(View.VISIBLE);
			}
		} else if (msg.obj instanceof BoughtChapterListHolder && openedDetail != null) {
			BoughtChapterListHolder holder = (BoughtChapterListHolder) msg.obj;
			chapterTotal = holder.getTotal();
			chapterAdapter.setChapters(holder.getBoughtChapterList());
		}
	}

	@Override
	public final void onUiMessage(Message msg) {
		// 102 is the failed media lookup. It shows a toast whichever list is on screen and leaves
		// the tip view alone.
		if (msg.what == 102) {
			UiUtil.showToast(R.string.get_book_info_failed);
			return;
		}
		// A failed page of a list already shown only stops; a failed first page shows the tip.
		if (getListCount() > 0) {
			return;
		}
		// "9998" is the code the requests set on a network failure, so it gets the
		// retry-on-network-error tip. Any other failure shows the empty-data tip.
		if (msg.obj instanceof ResultExpCode && "9998".equals(((ResultExpCode) msg.obj).errorCode)) {
			showLoadFailed();
		} else {
			showEmptyData();
		}
		bottomBar.setVisibility(View.VISIBLE);
	}

	private int getListCount() {
		return openedDetail == null ? detailAdapter.getCount() : chapterAdapter.getCount();
	}

	@Override
	public final void onOrderClick(int position) {
		openedDetail = detailAdapter.getDetails().get(position);
		chapterAdapter = new PersonalBoughtChapterAdapter(this);
		chapterAdapter.setSubtitle(DateUtil.formatDate(openedDetail.getOrderTime(), "yyyy-MM-dd HH:mm:ss"));
		chapterTotal = 0;
		listView.setAdapter(chapterAdapter);
		// loading is reset so that loadPage does not drop the first chapter page while an orders
		// page is still out.
		loading = false;
		loadPage(true);
	}

	@Override
	public final void onChapterClick(int position) {
		// A fast repeated tap is ignored so it does not send a second media lookup.
		if (ClickUtil.isFastClick()) {
			return;
		}
		if (openedDetail == null) {
			// In the orders list, a click on a single-chapter order takes that order's chapter id.
			readChapterId = detailAdapter.getDetails().get(position).getChapterId();
		} else {
			BoughtChapter chapter = chapterAdapter.getChapters().get(position);
			readChapterId = chapter.getChapterId();
		}
		showLoading(rootView, 0);
		sendRequest(new GetMediasBySaleIdRequest(saleId, handler));
	}

	@Override
	public final void onLoadMore() {
		loadPage(false);
	}

	@Override
	public final boolean isLoadFinished() {
		if (openedDetail == null) {
			// Before the first reply the total is 0, so any count counts as finished.
			return detailAdapter.getCount() >= detailTotal;
		}
		return chapterAdapter.getCount() >= chapterTotal;
	}

	/**
	 * From the chapters of an order, back returns to the orders.
	 */
	@Override
	protected final void back() {
		if (openedDetail != null) {
			openedDetail = null;
			chapterAdapter = null;
			// The tip is hidden and the orders adapter is put back. Rows already loaded show again
			// without a new request.
			bottomBar.setVisibility(View.GONE);
			listView.setAdapter(detailAdapter);
		} else {
			super.back();
		}
	}

	@Override
	protected final void onButtonClick() {
		bottomBar.setVisibility(View.GONE);
		loadPage(true);
	}

	@Override
	protected final void releaseResources() {
	}

	@Override
	public final int getPageType() {
		return 23;
	}
}
