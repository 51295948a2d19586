/*
 * Shows a paged ranking of users in a list whose header holds a block's text, and lets the user
 * open a ranked user's personal page or send a worship request for one. createView builds the view
 * once, picks one of two adapters by hasCover and sends a combined first-page request;
 * MoreListView's load-more callback then fetches the later pages. Every network reply comes back
 * as a message to the shared handler, which appends users, advances offset and sets loadedAll once
 * the adapter holds as many users as the reported total. The loading flag keeps only one next-page
 * request in flight, and onFragmentDestroy drops pending messages and both adapters.
 */
package com.dangdang.original.store.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseFragment;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.ui.EllipsisTextView;
import com.dangdang.original.common.ui.MoreListView;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.GetRankConsToBookListRequest;
import com.dangdang.original.network.request.MultiGetRankConsToBookListRequest;
import com.dangdang.original.network.request.WorshipRequest;
import com.dangdang.original.store.activity.StorePersonalActivity;
import com.dangdang.original.store.adapter.StoreRewardsDayAuthorListAdapter;
import com.dangdang.original.store.adapter.StoreRewardsTotalAuthorListAdapter;
import com.dangdang.original.store.domain.MutilStoreRewardConsTopListHolder;
import com.dangdang.original.store.domain.StoreRewardConsTopListHolder;
import com.dangdang.zframework.utils.UiUtil;

public class StoreRewardsAuthorListFragment extends OriginalBaseFragment implements View.OnClickListener, MoreListView.OnLoadListener {

    /**
     * Requests ask for an inclusive row range offset..offset+pageSize-1, so offset 0 asks for rows
     * 0 to 9 and offset 10 asks for rows 10 to 19.
     */
    private final int pageSize = 10;

    /**
     * 每次向服务端请求的偏移
     */
    int offset = 0;

    /**
     * Built once and kept for the fragment's life, so createView can hand back the same tree each
     * time instead of inflating it again.
     */
    ViewGroup rootView;
    MoreListView listView;
    StoreRewardsDayAuthorListAdapter dayAdapter;
    StoreRewardsTotalAuthorListAdapter totalAdapter;
    EllipsisTextView contentText;

    /**
     * rankType, blockCode and hasCover come from the arguments that newInstance puts in the
     * Bundle; onCreate reads them back.
     */
    private String rankType;
    private String blockCode;
    boolean hasCover;

    /**
     * Set when a next-page request goes out and cleared by both the 117 and 118 replies, so
     * onLoadMore ignores calls while a page is pending; the first-page replies 191 and 192 leave
     * it alone.
     */
    boolean loading;
    /**
     * Becomes true only when the reported total exactly equals the adapter's user count;
     * isLoadFinished hands it to MoreListView.
     */
    boolean loadedAll;

    /**
     * Given to whichever adapter is built, which calls it with a user's id and name; the
     * fragment's implementation sends a worship request for that user.
     */
    public interface WorShipListener {
        void onWorship(String userId, String username);
    }

    /**
     * The Bundle keys written here must match those read in onCreate, which reads the arguments
     * with no null check, so the fragment needs to be created through this method.
     */
    public static StoreRewardsAuthorListFragment newInstance(String rankType, boolean hasCover, String blockCode) {

        StoreRewardsAuthorListFragment f = new StoreRewardsAuthorListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_RANK_CONS_TO_BOOK_LIST_TYPE", rankType);
        bundle.putBoolean("EXTRA_HAS_COVER", hasCover);
        bundle.putString("EXTRA_BLOCK_CODE", blockCode);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rankType = getArguments().getString("EXTRA_RANK_CONS_TO_BOOK_LIST_TYPE");
        hasCover = getArguments().getBoolean("EXTRA_HAS_COVER");
        blockCode = getArguments().getString("EXTRA_BLOCK_CODE");
    }

    @Override
    public final View createView(LayoutInflater inflater) {
        // First call only: inflate the layout, wire up the list and header, choose an adapter and
        // start the first request.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_boutique_list_layout, null);
            rootView.findViewById(R.id.store_anchor_list_empty).setOnClickListener(this);
            listView = (MoreListView) rootView.findViewById(R.id.store_anthor_list);
            listView.init();
            listView.setOnLoadListener(this);
            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_store_rewards_header, null);
            contentText = (EllipsisTextView) headerView.findViewById(R.id.content_tv);
            contentText.setMaxLines(3);
            // The header sits at list position 0, so the click listener below subtracts one to
            // reach the adapter's user index.
            listView.addHeaderView(headerView);

            // The empty-list text depends on the configured channel.
            if (OriginalConfigManager.getInstance().isNpChannel()) {
                listView.setEmptyText(R.string.boutique_list_empty_np);
            } else {
                listView.setEmptyText(R.string.boutique_list_empty_dp);
            }

            // hasCover picks the day adapter and leaves totalAdapter null, otherwise the reverse;
            // every later branch checks hasCover to decide which of the two to use. The last int
            // passed to the day adapter is 0 for NP_DAY or VP_DAY, 1 for NP_WEEK or VP_WEEK, and 2
            // for any other rankType.
            if (hasCover) {
                if ("NP_DAY".equals(rankType) || "VP_DAY".equals(rankType)) {
                    dayAdapter = new StoreRewardsDayAuthorListAdapter(getActivity(), listView, worshipListener, 0);
                } else if ("NP_WEEK".equals(rankType) || "VP_WEEK".equals(rankType)) {
                    dayAdapter = new StoreRewardsDayAuthorListAdapter(getActivity(), listView, worshipListener, 1);
                } else {
                    dayAdapter = new StoreRewardsDayAuthorListAdapter(getActivity(), listView, worshipListener, 2);
                }
                listView.setAdapter(dayAdapter);
            } else {
                totalAdapter = new StoreRewardsTotalAuthorListAdapter(getActivity(), listView, worshipListener);
                listView.setAdapter(totalAdapter);
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the header and does nothing; position 3, for example, opens
                    // the page of users[2].
                    if (position != 0) {
                        // 个人中心
                        Intent intent = new Intent(getActivity(), StorePersonalActivity.class);
                        if (hasCover) {
                            intent.putExtra("cust_id", dayAdapter.getUsers().get(position - 1).getCustId());
                        } else {
                            intent.putExtra("cust_id", totalAdapter.getUsers().get(position - 1).getCustId());
                        }
                        startActivity(intent);
                    }
                }
            });

            // Only the first build requests data; a cached view is returned without reloading.
            requestData();
        } else {
            //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // A cached view may still be attached to the container from before, and the fragment
            // framework cannot add a view that already has a parent.
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void requestData() {
        // The combined request also carries blockCode; its result or error comes back to the
        // handler as 191 or 192.
        showLoading(rootView, 0);
        MultiGetRankConsToBookListRequest request = new MultiGetRankConsToBookListRequest(rankType, blockCode, offset, offset + pageSize - 1, handler);
        sendRequest(request);
    }

    @Override
    public final void onFragmentDestroy() {
        // Removes every message code this handler uses so nothing queued runs against the cleared
        // adapters, then drops the field.
        if (handler != null) {
            handler.removeMessages(191);
            handler.removeMessages(192);
            handler.removeMessages(103);
            handler.removeMessages(104);
            handler.removeMessages(117);
            handler.removeMessages(118);
            handler = null;
        }

        if (dayAdapter != null) {
            dayAdapter.clear();
            dayAdapter = null;
        }

        if (totalAdapter != null) {
            totalAdapter.clear();
            totalAdapter = null;
        }
    }

    @Override
    public final void onAnimationEnd() {

    }

    /**
     * Shows the loading indicator before sending; the reply comes back as 103 on success or 104 on
     * failure, and both hide the indicator again.
     */
    WorShipListener worshipListener = new WorShipListener() {

        @Override
        public final void onWorship(String worshipedCustId, String worshipedUsername) {
            showLoading(rootView, 0);
            WorshipRequest worshipRequest = new WorshipRequest(worshipedCustId, worshipedUsername, handler, 0);
            sendRequest(worshipRequest);
        }

    };

    @Override
    public final void onLoadMore() {
        if (!loading) {
            loading = true;
            // Later pages use the plain request, without blockCode, starting at the current
            // offset; replies arrive as 117 or 118.
            GetRankConsToBookListRequest request = new GetRankConsToBookListRequest(rankType, offset,
                    offset + pageSize - 1, handler);
            sendRequest(request);
        }
    }

    @Override
    public final boolean isLoadFinished() {
        return loadedAll;
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // next page of the rank list loaded
                case 117:
                    StoreRewardConsTopListHolder consTopListHolder = (StoreRewardConsTopListHolder) msg.obj;
                    loading = false;
                    // A null or empty page only clears loading: offset and loadedAll stay as they
                    // were, so the next load-more asks for the same range again.
                    if (consTopListHolder != null && consTopListHolder.getConsRankList() != null && consTopListHolder.getConsRankList().size() > 0) {
                        if (hasCover && dayAdapter != null) {
                            dayAdapter.addUsers(consTopListHolder.getConsRankList());
                        } else if (!hasCover && totalAdapter != null) {
                            totalAdapter.addUsers(consTopListHolder.getConsRankList());
                        } else {
                            // Neither adapter matches, for example after onFragmentDestroy has
                            // nulled them, so the reply is dropped.
                            return;
                        }
                        // Advances by the number of rows actually received rather than by
                        // pageSize: offset 10 plus 7 rows gives 17.
                        offset += consTopListHolder.getConsRankList().size();
                        if (hasCover) {
                            // With a total of 27, pages of 10, 10 and 7 bring the adapter to 27
                            // users, which sets loadedAll and tells the list that no more pages
                            // remain.
                            if (consTopListHolder.getConsRankListTotal() == dayAdapter.getUsers().size()) {
                                loadedAll = true;
                                listView.onAllLoaded();
                            }
                        } else {
                            if (consTopListHolder.getConsRankListTotal() == totalAdapter.getUsers().size()) {
                                loadedAll = true;
                                listView.onAllLoaded();
                            }
                        }
                    }
                    break;
                // loading the next page failed
                case 118:
                    ResultExpCode error = (ResultExpCode) msg.obj;
                    loading = false;

                    // The empty branches let the code go on only when the adapter that matches
                    // hasCover still exists.
                    if (hasCover && dayAdapter != null) {
                    } else if (!hasCover && totalAdapter != null) {
                    } else {
                        return;
                    }
                    listView.onLoadFailed();
                    String failedMsg;
                    // The server's message is shown when it has one; otherwise a local rank-failed
                    // string is used.
                    if (!TextUtils.isEmpty(error.errorMessage))
                        failedMsg = error.errorMessage;
                    else {
                        failedMsg = getString(R.string.get_rank_failed);
                    }
                    UiUtil.showToast(failedMsg);
                    break;
                // first page with block content loaded
                case 191:
                    MutilStoreRewardConsTopListHolder mutilConsTopListHolder = (MutilStoreRewardConsTopListHolder) msg.obj;
                    hideLoading(rootView);
                    // The loading indicator is hidden even when the reply carries nothing.
                    if (mutilConsTopListHolder == null) return;
                    if (hasCover && dayAdapter != null) {
                    } else if (!hasCover && totalAdapter != null) {
                    } else {
                        return;
                    }
                    // The block's text fills the header whether or not the list part holds any
                    // users.
                    if (mutilConsTopListHolder.getBlock() != null) {
                        contentText.setMaxLines(3);
                        contentText.setText(mutilConsTopListHolder.getBlock().getContent());
                    }
                    if (mutilConsTopListHolder.getRewardConsTopList() != null && mutilConsTopListHolder.getRewardConsTopList().size() > 0) {
                        if (hasCover) {
                            dayAdapter.addUsers(mutilConsTopListHolder.getRewardConsTopList());
                        } else {
                            totalAdapter.addUsers(mutilConsTopListHolder.getRewardConsTopList());
                        }
                        // Same bookkeeping as the 117 case: offset grows by the rows received, and
                        // loadedAll is set once the total equals the adapter's count.
                        offset += mutilConsTopListHolder.getRewardConsTopList().size();
                        if (hasCover) {
                            if (mutilConsTopListHolder.getConsRankListTotal() == dayAdapter.getUsers().size()) {
                                loadedAll = true;
                                listView.onAllLoaded();
                            }
                        } else {
                            if (mutilConsTopListHolder.getConsRankListTotal() == totalAdapter.getUsers().size()) {
                                loadedAll = true;
                                listView.onAllLoaded();
                            }
                        }
                    }
                    break;
                // loading the first page failed
                case 192:
                    if (msg.obj == null || !(msg.obj instanceof ResultExpCode))
                        return;
                    ResultExpCode errorResult = (ResultExpCode) msg.obj;
                    // getView is null once the fragment's view is gone, and the error view is
                    // looked up through it.
                    if (rootView == null || getView() == null)
                        return;
                    hideLoading(rootView);
                    getView().findViewById(R.id.store_error_view).setVisibility(View.VISIBLE);
                    int tempRes;
                    int tempErr;
                    // Error code "9998" shows the network-error image with the booklet-load-failed
                    // text, "408" shows the same image with the server-error text, and any other
                    // code shows the empty icon with the worship tips text.
                    if ("9998".equals(errorResult.errorCode)) {
                        tempRes = R.drawable.seacrh_net_error;
                        tempErr = R.string.booklet_load_failed;
                    } else if ("408".equals(errorResult.errorCode)) {
                        tempRes = R.drawable.seacrh_net_error;
                        tempErr = R.string.error_server;
                    } else {
                        tempRes = R.drawable.empty_icon;
                        tempErr = R.string.worship_tips;
                    }
                    // The reload label goes on the empty view; tapping store_anchor_list_empty
                    // reaches onClick, which requests again.
                    setEmptyView(rootView, tempRes, tempErr, R.string.mybook_click_reload);
                    break;
                // worship succeeded, obj holds the score
                case 103:
                    if (msg.obj == null || !(msg.obj instanceof Integer))
                        return;
                    // The success string is formatted with the score that the reply carries.
                    int scores = (Integer) msg.obj;
                    hideLoading(rootView);
                    // Resources are read only while the fragment is still attached.
                    if (!isDetached())
                        UiUtil.showToast(String.format(getResources().getString(R.string.worship_share_success),
                                scores));
                    break;
                // worship failed
                case 104:
                    if (msg.obj == null || !(msg.obj instanceof ResultExpCode))
                        return;
                    ResultExpCode workErrorResult = (ResultExpCode) msg.obj;
                    hideLoading(rootView);
                    // Falls back to a local failure string when the server sends no message.
                    if (workErrorResult != null
                            && !TextUtils.isEmpty(workErrorResult.errorMessage))
                        UiUtil.showToast(workErrorResult.errorMessage);
                    else
                        UiUtil.showToast(R.string.worship_share_failed);
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.store_anchor_list_empty:
                // Hides the error view and repeats the first-page request from the current offset,
                // which is still 0 if no first page ever arrived.
                getView().findViewById(R.id.store_error_view).setVisibility(View.GONE);
                requestData();
                break;
        }
    }
}
