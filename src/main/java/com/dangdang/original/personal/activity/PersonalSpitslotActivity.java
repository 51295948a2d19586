/*
 * Lists the user's barrage comments in a pull-to-refresh list and lets the user delete them.
 * loadComments sends a list query: "DOWN" with no id reloads from the start, and "UP" with the
 * last shown comment's id fetches the next page. Results arrive in onDataMessage as what 120 to
 * fill the adapter, or in onUiMessage as what 119 for end-of-data, empty and failure states. A
 * delete goes from the adapter's onItemDelete to the confirm dialog to a delete request, and what
 * 183 removes the entry locally. hasLoaded marks that no more pages exist, so scrolling shows the
 * end text in the footer instead of requesting again.
 */
package com.dangdang.original.personal.activity;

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
import com.dangdang.original.common.ui.BottomDialog;
import com.dangdang.original.common.ui.OriginalPullToRefreshListView;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.DeleteBarrageCommentByIdsRequest;
import com.dangdang.original.network.request.QueryCustBarrageCommentListsRequest;
import com.dangdang.original.personal.adapter.PersonalSpitslotListAdapter;
import com.dangdang.original.personal.adapter.PersonalSpitslotListAdapter.OnItemDeleteListener;
import com.dangdang.original.personal.domain.BarrageComment;
import com.dangdang.original.personal.domain.BarrageCommentHolder;
import com.dangdang.zframework.utils.ClickUtil;
import com.dangdang.zframework.utils.DeviceUtil;
import com.dangdang.zframework.utils.UiUtil;
import com.dangdang.zframework.view.pulltorefresh.PullToRefreshBase;
import com.dangdang.zframework.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心，吐槽
 *
 */
public class PersonalSpitslotActivity extends PersonalBaseActivity implements
		AbsListView.OnScrollListener,
		PersonalSpitslotListAdapter.OnItemDeleteListener, PullToRefreshBase.OnRefreshListener {

	/**
	 * Owns the displayed comment list; loadComments reads its last item for paging and the delete
	 * path edits its list.
	 */
	PersonalSpitslotListAdapter spitslotAdapter;
	// 吐槽列表
	private ListView listView;
	// 列表footerview
	private View footerView;
	// footerview的加载更多
	private View footerStatus;
	// 加载滚动条
	private ProgressBar loadingProgress;
	// 加载的loading展示文字
	private TextView footerText;
	// 全部加载完毕时的提示文字
	private String emptyText;
	// 列表有没有加载完成
	private boolean hasLoaded;

	/**
	 * Layout that receives the pull-to-refresh list created in init.
	 */
	private ViewGroup container;

    /** 下拉刷新和加载更多  */
    private PullToRefreshListView pullRefreshList;


	/** 点击某条删除  */
	String pendingCommentId;

	/**
	 * Confirm dialog for one deletion; pendingCommentId must be set before it is shown.
	 */
	BottomDialog deleteDialog;
    /**
     * Set to the adapter's comment list when a delete is confirmed. The what 183 handler removes
     * matching ids from it and then notifies the adapter.
     */
    List<BarrageComment> comments;

	/**
	 * Shared by both dialog buttons; it tells them apart by view id.
	 */
	private View.OnClickListener dialogClickListener = new DeleteDialogClickListener(this);

	@Override
	protected final void releaseResources() {

	}

	@Override
	protected final void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_talk_slot);
		super.init(savedInstanceState);
		handler = new MyHandler(this);
		rootView = (ViewGroup) getWindow().getDecorView();
		container = (ViewGroup) findViewById(R.id.personal_spitslot_root_ll);

        comments = new ArrayList<BarrageComment>();

        pullRefreshList = new OriginalPullToRefreshListView(this,3);
        pullRefreshList.setOnRefreshListener(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        pullRefreshList.setLayoutParams(lp);
        pullRefreshList.initHeader();
        pullRefreshList.initFooter();
        container.addView(pullRefreshList);
		spitslotAdapter = new PersonalSpitslotListAdapter(this,pullRefreshList);
		spitslotAdapter.updateComments(null);

		// 初始化列表
		listView = pullRefreshList.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setDividerHeight(UiUtil.dip2px(this, 10));
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        listView.setSelector(R.color.transparent);
        listView.setClickable(false);
		listView.setAdapter(spitslotAdapter);
		listView.setOnScrollListener(this);

		footerView = LayoutInflater.from(this).inflate(R.layout.loading_state_view, null);
		footerStatus = footerView.findViewById(R.id.loading_state_rl);
		loadingProgress = (ProgressBar) footerStatus.findViewById(R.id.loading_state_pb);
		footerText = (TextView) footerStatus.findViewById(R.id.loading_state_tv);
		emptyText = getString(R.string.loading_un_go);
		footerStatus.setVisibility(View.GONE);
		// Added as a non-selectable footer and kept hidden until paging or end-of-data text needs
		// it.
		listView.addFooterView(footerView, null, false);

		View dv1 = LayoutInflater.from(this).inflate(R.layout.dialog_multi_button_vertical, null);
		dv1.findViewById(R.id.dialog_first_button).setOnClickListener(dialogClickListener);
		dv1.findViewById(R.id.dialog_second_button).setOnClickListener(dialogClickListener);
		// The dialog is 80% of the display width, e.g. 864 px on a 1080 px screen.
		int dialogWidth = (int) (DeviceUtil.getInstance(this).getDisplayWidth() * 0.8);
		deleteDialog = new BottomDialog(this,dv1,dialogWidth);
		deleteDialog.disableCancelOnTouchOutside();

		// The first load of the page goes through the active branch: it shows the loading view,
		// clears hasLoaded and asks for "DOWN".
		loadComments(true);
	}

	/**
	 * 加载数据
	 *
	 * @param isActive
	 */
	private void loadComments(boolean isActive) {
		String direction = "UP", id = "";
		// While a request is marked as loading, the call does nothing, so repeated scroll or pull
		// events don't stack requests.
		if (!loading) {
			if (isActive) {// 主动点击
				hasLoaded = false;
				showLoading(rootView, 0);
				direction = "DOWN";
			} else {// 被动点击

                // Pages from the last comment: with 3 comments, the id of index 2 is sent. With
                // none, the request goes out as "UP" with an empty id.
                if (spitslotAdapter.getComments().size() - 1 >= 0) {
                    direction = "UP";
                    id = spitslotAdapter.getComments().get(spitslotAdapter.getComments().size() - 1).getBarrageCommentId();
                }
            }
            QueryCustBarrageCommentListsRequest request = new QueryCustBarrageCommentListsRequest(direction, id, handler);
            sendRequest(request);
        }
    }

	/**
	 * 列表全部加载完毕时显示footer提示
	 */
	private void showLoaded() {
		// Shows the footer without its spinner. The text is emptyText, or the all-loaded string
		// when emptyText is empty.
		footerStatus.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(emptyText)) {
			footerText.setText(emptyText);
		} else {
			footerText.setText(R.string.loading_all_data);
		}
	}

	@Override
	public final void onUiMessage(Message msg) {
		if (msg != null) {
			// msg.obj is cast to ResultExpCode before checking what, so every message here must
			// carry one.
			ResultExpCode result = (ResultExpCode) msg.obj;
			switch (msg.what) {
			case 119:
				// What 119 is a list result. Success with rows already shown means the end was
				// reached. Error "10007" with no rows shows the empty tip, "9998" shows the
				// load-failed view, and anything else shows empty data. The bottom bar is made
				// visible in every case.
				if(result.responseCode==0&&spitslotAdapter.getCount()>0){
					hasLoaded=true;
					showLoaded();
				}else if("10007".equals(result.errorCode)&&spitslotAdapter.getCount()==0){
					// 暂无数据
					showTipView(R.drawable.icon_empty5, R.string.personal_spitslot_empty, 0);
				}else if("9998".equals(result.errorCode)){
					showLoadFailed();
				}else{
					showEmptyData();
				}
				showEmptyView();
				break;
			case 184:
				// Shows the server's errorMessage for what 184.
				UiUtil.showToast(result.errorMessage);
				break;
			}
		}
	}

	@Override
	public final int getPageType() {
		return 16;
	}

	@Override
	public final void onDataMessage(Message msg) {
		if (msg != null) {
			// Hidden first; each branch that shows a tip view turns it back on through
			// showEmptyView.
			bottomBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 120:// 请求吐槽列表成功
				BarrageCommentHolder response = (BarrageCommentHolder) msg.obj;

                // A null response or empty data with nothing shown gives the empty tip. A null
                // list while rows are shown means the end of the data. Otherwise the rows are
                // appended, after clearing first when arg1 is 1.
                if (response == null) {

                    showTipView(R.drawable.icon_empty5, R.string.personal_spitslot_empty, 0);
                    showEmptyView();
                } else if (response.getBarrageCommentList() == null
                        && spitslotAdapter.getCount() > 0) {
                    hasLoaded = true;
                    showLoaded();
                } else if (response.getBarrageCommentList() == null
                        && spitslotAdapter.getComments().size() == 0) {
                    showTipView(R.drawable.icon_empty5, R.string.personal_spitslot_empty, 0);
                    showEmptyView();
                } else if (response.getBarrageCommentList().size() == 0 && spitslotAdapter.getComments().size() == 0) {
                    showTipView(R.drawable.icon_empty5, R.string.personal_spitslot_empty, 0);
                    showEmptyView();
                } else {
                    if (msg.arg1 == 1)
                        spitslotAdapter.clearComments();
                    spitslotAdapter.updateComments(response.getBarrageCommentList());
                }

                break;
			case 183:// 删除成功
                // Removes every comment whose id matches. Stepping i and len back keeps the index
                // on the element that shifted down. Example: ids a,b,b,c with b pending leave a,c.
                for (int i = 0, len = comments.size(); i < len; i++) {
                    if (pendingCommentId.equals(comments.get(i)
                            .getBarrageCommentId())) {
                        comments.remove(i);
                        i--;
                        len--;
                    }

                }
				spitslotAdapter.notifyDataSetChanged();
				UiUtil.showToast(R.string.delete_success);
				// Once the last comment is gone, a full reload lets the server response pick the
				// empty state.
				if(spitslotAdapter.getComments().size()==0){// 删除显示空
					loadComments(true);
				}
				break;
			}
		}
	}

	@Override
	public final void onItemDelete(String commentId) {

        // ClickUtil's fast-click check drops quick repeat taps, so the dialog isn't opened twice
        // and pendingCommentId isn't overwritten.
        if (!ClickUtil.isFastClick()) {
            pendingCommentId = commentId;
            deleteDialog.show();
        }

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// The count includes the footer row. With 10 or more rows, loading only starts when
			// the last row is visible, e.g. count 15 and last visible 14. With fewer than 10 rows,
			// every idle stop calls updateFooter.
			int infoIndex = listView.getLastVisiblePosition();
			int listSize = listView.getCount();
			if (listSize >= 10 && infoIndex == listSize - 1 && listSize > 0) {
				updateFooter();
			} else if (listSize < 10) {
				updateFooter();
			} else {
				if (hasLoaded) {
					showLoaded();
				}
			}
		}
	}

	@Override
	public void onPullDownToRefresh() {
        // The pull indicator is closed at once. loadComments(true) then shows the page's own
        // loading view and reloads from the start.
        pullRefreshList.onRefreshComplete();

        loadComments(true);
    }

	@Override
	public void onPullUpToRefresh() {
        // Closes the indicator and asks for the page after the last shown comment.
        pullRefreshList.onRefreshComplete();

        loadComments(false);
    }

	/**
	 * 列表向上滚动
	 */
	private void updateFooter() {
		// When more pages remain, the next page is requested and the footer switches to the
		// spinner with the loading text.
		if (hasLoaded) {// 数据已经加载完毕
			// 加载完毕
			showLoaded();
		} else {
			loadComments(false);
			footerStatus.setVisibility(View.VISIBLE);
			footerText.setText(R.string.loading);
			loadingProgress.setVisibility(View.VISIBLE);
		}
		logMessage(" onLoad() ");
	}

	@Override
	protected void onPause()
	{
		super.onPause();

	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	protected final void onButtonClick() {
		// Reloads from the first page, as a fresh active load.
		loadComments(true);
	}

	/**
	 * 显示页面内容
	 */
	private void showEmptyView() {
		// Only makes the bottom bar visible again after onDataMessage hid it; the tip or list
		// content is set elsewhere.
		bottomBar.setVisibility(View.VISIBLE);
	}

	/**
	 * The first button sends a delete request for pendingCommentId and then falls through to the
	 * second case, so the dialog closes either way. The second button only closes it.
	 */
	static class DeleteDialogClickListener implements View.OnClickListener {
	   final PersonalSpitslotActivity activity;

	   DeleteDialogClickListener(PersonalSpitslotActivity personalspitslotactivity)
	   {
	      activity = personalspitslotactivity;
	   }

	   @Override
	   public void onClick(View v) {
	      switch (v.getId()) {
	         case R.id.dialog_first_button:
	            // 删除提交到服务器
	            ArrayList<String> barrageCommentIdList = new ArrayList<String>();
	            barrageCommentIdList.add(activity.pendingCommentId);
	            // Captured here so the what 183 handler has a list to remove the deleted id from.
	            activity.comments = activity.spitslotAdapter.getComments();
	            DeleteBarrageCommentByIdsRequest request = new DeleteBarrageCommentByIdsRequest(
	                  barrageCommentIdList, activity.handler);
	            activity.sendRequest(request);
	            // 提交后继续执行下面的关闭对话框
	         case R.id.dialog_second_button:
	            activity.deleteDialog.dismiss();
	            break;
	         default:
	            break;
	      }
	   }
	}

}
