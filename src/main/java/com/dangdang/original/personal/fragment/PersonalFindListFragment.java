/*
 * Shows a pull-to-refresh list of find records built from three locally made sample entries, and
 * sends one JSON request to a fixed URL each time the view is built. createView rebuilds the list
 * and its adapter over a reused content view, then calls requestData. requestData shows a loading
 * indicator, and JsonCommandListener hides it again on the UI thread whether the request succeeds
 * or fails. Pulling in either direction ends the refresh at once without loading anything.
 * onLoaded and onError only swap which of emptyView and listView is visible.
 */
package com.dangdang.original.personal.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dangdang.original.R;
import com.dangdang.original.personal.adapter.PersoanlCollectFindListAdapter;
import com.dangdang.original.personal.domain.FindRecord;
import com.dangdang.original.shelf.domain.ShelfBaseBook;
import com.dangdang.zframework.network.command.JsonRequest;
import com.dangdang.zframework.network.command.OnCommandListener;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;
import com.dangdang.zframework.view.pulltorefresh.PullToRefreshBase;
import com.dangdang.zframework.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class PersonalFindListFragment extends PersonalBaseFrament {

	public static final String TAG = PersonalFindListFragment.class.getSimpleName();
	PullToRefreshListView pullToRefreshListView;
	ViewGroup contentView;
	private List<FindRecord> findRecords;
	private String requestUrl;
	private ListView listView;
	private PersoanlCollectFindListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All request parameters are fixed in this one string, so the same request is sent every
		// time. requestData sends nothing while this field is null or empty.
		requestUrl = "http://api.ebook.example/mobile/api2.do?action=guessulike&pageNum=1&pageSize=10&deviceType=Android&textFieldType=txt&gzip=yes&referType=personal&token=YOUR_TOKEN&returnType=json&deviceType=Android&channelId=30000&clientVersionNo=4.3.1&serverVersionNo=1.2.1&activityId=0&permanentId=YOUR_PERMANENT_ID&deviceSerialNo=YOUR_DEVICE_SERIAL&macAddr=YOUR_MAC_ADDRESS&resolution=0*0&clientOs=4.1.2&type=1&model=GT-I9300&producer=samsung";
	}

	@Override
	public final View createView(LayoutInflater inflater) {
		// The inflated layout is kept across rebuilds. On reuse it is first detached from its old
		// parent, because Android throws when a view that already has a parent is added again.
		if (contentView == null) {
			contentView = (ViewGroup) inflater.inflate(R.layout.frame_layout, null);
		} else {
			if (contentView.getParent() != null) {
				((ViewGroup) contentView.getParent()).removeView(contentView);
			}
		}
		contentView.setBackgroundColor(getActivity().getResources().getColor(R.color.download_divide_line_color_1));
		if (findRecords == null) {
			findRecords = new ArrayList<FindRecord>();
		}
		// Each call appends three more sample records named "0", "1" and "2" to the same list. A
		// second createView therefore leaves six rows.
		for (int i = 0; i < 3; i++) {
			FindRecord findRecord = new FindRecord();
			findRecord.setFind_amount("961");
			findRecord.setFind_date("09 ort");
			findRecord.setFind_describe("");
			findRecord.setFind_name("" + i);
			findRecord.setFind_type("女生  | 穿越");
			findRecords.add(findRecord);
		}

		// The previous list view is removed before a new one is made, so the content view never
		// holds two of them.
		if (pullToRefreshListView != null) {
			contentView.removeView(pullToRefreshListView);
		}
		pullToRefreshListView = new PullToRefreshListView(getActivity(), 3);
		pullToRefreshListView.setOnRefreshListener(refreshListener);
		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		pullToRefreshListView.setLayoutParams(l);
		contentView.addView(pullToRefreshListView);
		adapter = new PersoanlCollectFindListAdapter(getActivity(), contentView);
		adapter.setRecords(findRecords);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setDividerHeight(20);
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(adapter);
		// Every rebuild of the view sends the request again.
		requestData();
		return contentView;
	}

	/**
	 * Shows the loading indicator over contentView, then sends a request whose JSON reply is
	 * parsed as ShelfBaseBook.
	 */
	private void requestData() {
		if (!TextUtils.isEmpty(requestUrl)) {
			showLoading(contentView, 0);
			JsonRequest request = new JsonRequest(ShelfBaseBook.class, new JsonCommandListener(this));
			request.setUrl(requestUrl);
			sendRequest(request);

		}

	}

	/**
	 * Retry sends the same fixed request again.
	 */
	@Override
	protected final void onRetry() {
		requestData();
	}

	@Override
	public final void onFragmentDestroy() {
	}

	@Override
	protected final void loadData() {
	}

	/**
	 * onLoaded and onError keep exactly one of emptyView and listView visible.
	 */
	@Override
	public final void onLoaded(Message msg) {
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onError(Message msg) {
		emptyView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * Created with the fragment, so it already exists when createView registers it on each new
	 * list view.
	 */
	private PullToRefreshBase.OnRefreshListener refreshListener = new RefreshCompleteListener(this);

	@Override
	public final void onAnimationEnd() {
	}

	/**
	 * Both pull directions only call onRefreshComplete. No data is fetched on a pull.
	 */
	static class RefreshCompleteListener implements PullToRefreshBase.OnRefreshListener {
		final PersonalFindListFragment fragment;

		RefreshCompleteListener(PersonalFindListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public final void onPullDownToRefresh() {
			fragment.pullToRefreshListView.onRefreshComplete();
		}

		@Override
		public final void onPullUpToRefresh() {
			fragment.pullToRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * A null activity means the fragment is detached, and the result is dropped. Otherwise the
	 * work is posted with runOnUiThread, because the views may only be changed on the UI thread.
	 */
	static class JsonCommandListener implements OnCommandListener<Object> {
		final PersonalFindListFragment fragment;

		JsonCommandListener(PersonalFindListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public final void onFailed(NetResult netResult) {
			if (fragment.getActivity() == null) {
				return;
			}
			fragment.getActivity().runOnUiThread(new HideLoadingOnFailureTask(this));
		}

		@Override
		public final void onSuccess(Object object, NetResult netResult) {
			if (fragment.getActivity() == null) {
				return;
			}
			fragment.getActivity().runOnUiThread(new HideLoadingOnSuccessTask(this));
		}

		/**
		 * Both tasks do the same thing: they hide the indicator that requestData showed.
		 */
		static class HideLoadingOnSuccessTask implements Runnable {
			final JsonCommandListener listener;

			HideLoadingOnSuccessTask(JsonCommandListener listener) {
				this.listener = listener;
			}

			@Override
			public void run() {
				listener.fragment.hideLoading(listener.fragment.contentView);
			}
		}

		static class HideLoadingOnFailureTask implements Runnable {
			final JsonCommandListener listener;

			HideLoadingOnFailureTask(JsonCommandListener listener) {
				this.listener = listener;
			}

			@Override
			public void run() {
				listener.fragment.hideLoading(listener.fragment.contentView);
			}
		}
	}

}
