package com.dangdang.original.common.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dangdang.original.R;

/**
 * A list that loads its next page on demand: when the user scrolls to the end, or taps the footer,
 * it asks the listener for more, unless the listener says everything is loaded. The footer shows
 * the load-more text, the loading text while a page is on its way, and, once all is loaded, the
 * no-more text (or the empty text if the list is empty); with no such text set it is hidden.
 */
public class MoreListView extends ListView {

	public interface OnLoadListener {
		void onLoadMore();

		/**
		 * True once every page has been loaded.
		 */
		boolean isLoadFinished();
	}

	private OnLoadListener loadListener;
	/**
	 * The footer row sits in a frame so that hiding the row leaves a footer of no height.
	 */
	private FrameLayout footerView;
	private LinearLayout footerRow;
	private ProgressBar footerProgress;
	private TextView footerText;
	private ListAdapter dataAdapter;
	private boolean loading;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private int loadMoreTextId = R.string.click_load_more;
	private int loadingTextId = R.string.more_loading;
	private int noMoreTextId;
	private int emptyTextId;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			loading = false;
			updateFooter();
		}

		@Override
		public void onInvalidated() {
			loading = false;
			updateFooter();
		}
	};

	public MoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only a scroll by the user loads; a layout pass that happens to show the end
				// does not, so a failed load is not retried in a loop.
				if (scrollState != SCROLL_STATE_IDLE && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadMore();
				}
			}
		});
	}

	/**
	 * Adds the load-more footer (once).
	 */
	public final void init() {
		if (footerView != null) {
			return;
		}
		Context context = getContext();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		footerView = new FrameLayout(context);
		footerRow = new LinearLayout(context);
		footerRow.setOrientation(LinearLayout.HORIZONTAL);
		footerRow.setGravity(Gravity.CENTER);
		footerRow.setPadding(padding, padding, padding, padding);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgress.setIndeterminate(true);
		footerRow.addView(footerProgress);
		footerText = new TextView(context);
		footerText.setPadding(padding / 2, 0, 0, 0);
		footerRow.addView(footerText);
		footerView.addView(footerRow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		footerRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footerView, null, false);
		updateFooter();
	}

	public final void setOnLoadListener(OnLoadListener listener) {
		this.loadListener = listener;
		init();
		updateFooter();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (dataAdapter != null) {
			dataAdapter.unregisterDataSetObserver(dataObserver);
		}
		dataAdapter = adapter;
		if (dataAdapter != null) {
			dataAdapter.registerDataSetObserver(dataObserver);
		}
		super.setAdapter(adapter);
		loading = false;
		updateFooter();
	}

	public final void setLoadMoreText(int resId) {
		loadMoreTextId = resId;
		updateFooter();
	}

	public final void setLoadingText(int resId) {
		loadingTextId = resId;
		updateFooter();
	}

	public final void setNoMoreText(int resId) {
		noMoreTextId = resId;
		updateFooter();
	}

	public final void setEmptyText(int resId) {
		emptyTextId = resId;
		updateFooter();
	}

	/**
	 * The last page has come: shows the end of the list.
	 */
	public final void onAllLoaded() {
		loading = false;
		updateFooter();
	}

	/**
	 * The page did not come: offers loading it again.
	 */
	public final void onLoadFailed() {
		loading = false;
		updateFooter();
	}

	private void loadMore() {
		if (loading || loadListener == null || loadListener.isLoadFinished()) {
			return;
		}
		loading = true;
		updateFooter();
		loadListener.onLoadMore();
	}

	private void updateFooter() {
		if (footerView == null) {
			return;
		}
		int count = dataAdapter == null ? 0 : dataAdapter.getCount();
		int textId;
		boolean progress = false;
		if (loadListener == null) {
			textId = 0;
		} else if (loading) {
			textId = loadingTextId;
			progress = true;
		} else if (loadListener.isLoadFinished()) {
			textId = count == 0 ? emptyTextId : noMoreTextId;
		} else {
			// The first page is the screen's own load; the footer offers only later pages.
			textId = count == 0 ? 0 : loadMoreTextId;
		}
		if (textId == 0 && !progress) {
			footerRow.setVisibility(View.GONE);
			return;
		}
		footerRow.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
		if (textId == 0) {
			footerText.setText("");
		} else {
			footerText.setText(textId);
		}
	}
}
