/*
 * Shows a paged list of reviews, replies or likes, for the current user or for another user chosen
 * by id. currentType (1, 2 or 3) and isOneself pick one of six requests, and each request reports
 * back through the shared handler in a success or error code pair. loadedCount is the start index
 * of the next page, and isLoading keeps requests from overlapping. Tapping a row opens the review
 * detail screen.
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
import com.dangdang.original.common.ui.MoreListView;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.GetMyBookViewListRequest;
import com.dangdang.original.network.request.GetMyPriaseListRequest;
import com.dangdang.original.network.request.GetMyReplyListRequest;
import com.dangdang.original.network.request.GetUserBookViewListRequest;
import com.dangdang.original.network.request.GetUserPriaseListRequest;
import com.dangdang.original.network.request.GetUserReplyListRequest;
import com.dangdang.original.store.activity.StoreCommentDetailActivity;
import com.dangdang.original.store.adapter.StoreCommentListAdapter;
import com.dangdang.original.store.domain.StoreCommentListHolder;
import com.dangdang.zframework.utils.UiUtil;

public class StoreCommentListFragment extends OriginalBaseFragment implements View.OnClickListener, MoreListView.OnLoadListener {


    private MoreListView listView;
    private StoreCommentListAdapter adapter;

    private ViewGroup container;
    private final int pageSize = 10;
    /**
     * Start index of the next page; it grows by the size of each non-empty page and is unchanged
     * after failures.
     */
    int loadedCount = 0;
    boolean isLoading = false;
    boolean isLoadedAll = false;
    int currentType;//当前列表种类，1，2，3分别代表‘评论；回复；赞’
    boolean isOneself;//是否是自己，true，自己；false，其它人


    private String customId;

    private static final String EXTRA_CURRENT_TYPE = "EXTRA_CURRENT_TYPE";
    private static final String EXTRA_IS_ONESELF = "EXTRA_IS_ONESELF";
    private static final String EXTRA_CUSTOM_ID = "EXTRA_CUSTOM_ID";


    /**
     * getArguments() is read in onCreate without a null check, so this factory is how the fragment
     * must be created.
     */
    public static StoreCommentListFragment newInstance(boolean isOneself, int currentType, String customId) {
        StoreCommentListFragment fragment = new StoreCommentListFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_ONESELF, isOneself);
        args.putInt(EXTRA_CURRENT_TYPE, currentType);
        args.putString(EXTRA_CUSTOM_ID, customId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View createView(LayoutInflater mInflater) {
        // The view tree is built once; a later call detaches the cached container from its old
        // parent before returning it.
        if (container == null) {
            container = (ViewGroup) mInflater.inflate(2130903224, null);
            listView = (MoreListView) container.findViewById(R.id.lv_listview);
            listView.init();
            listView.setOnLoadListener(this);
            // The user's own lists share one end-of-list text; for other users the text depends on
            // the channel.
            if (isOneself) {
                listView.setNoMoreText(2131231327);
            } else {
                if (OriginalConfigManager.getInstance().isNpChannel()) {
                    listView.setNoMoreText(2131231324);
                } else {
                    listView.setNoMoreText(2131231325);
                }
            }


            // The adapter receives the list kind and the owner flag.
            adapter = new StoreCommentListAdapter(getActivity(), listView, currentType, isOneself);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);

            container.findViewById(R.id.btn_empty).setOnClickListener(this);

            loadData(true);

        } else {

            if (container.getParent() != null) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
        }
        return container;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_empty:
                getView().findViewById(R.id.rv_empty_view).setVisibility(View.GONE);
                loadData(true);
                break;


        }
    }

    private void loadData(boolean needLoading) {
        if (!isLoading) {
            isLoading = true;

            if (needLoading) {
                showLoading(container, 0);
            }
            if (currentType == 1) {
                if (isOneself) {
                    // Each request asks for loadedCount to loadedCount + pageSize - 1; with 10
                    // items loaded that is 10 and 19. Own lists need no user id, and other users'
                    // lists pass customId.
                    sendRequest(new GetMyBookViewListRequest(loadedCount, loadedCount + pageSize - 1, handler));
                } else {
                    sendRequest(new GetUserBookViewListRequest(customId, loadedCount, loadedCount + pageSize - 1, handler));
                }

            } else if (currentType == 2) {
                //2-回复
                if (isOneself) {
                    sendRequest(new GetMyReplyListRequest(loadedCount, loadedCount + pageSize - 1, handler));
                } else {
                    sendRequest(new GetUserReplyListRequest(customId, loadedCount, loadedCount + pageSize - 1, handler));
                }
            } else if (currentType == 3) {
                if (isOneself) {
                    sendRequest(new GetMyPriaseListRequest(loadedCount, loadedCount + pageSize - 1, handler));
                } else {
                    sendRequest(new GetUserPriaseListRequest(customId, loadedCount, loadedCount + pageSize - 1, handler));
                }

            }
        }
    }

    @Override
    public final void onAnimationEnd() {

    }

    @Override
    public final void onFragmentDestroy() {
        // Removes pending messages for all twelve result codes of the six requests, then drops the
        // handler and empties the adapter.
        if (handler != null) {
            handler.removeMessages(137);
            handler.removeMessages(138);
            handler.removeMessages(141);
            handler.removeMessages(142);
            handler.removeMessages(139);
            handler.removeMessages(140);
            handler.removeMessages(143);
            handler.removeMessages(144);
            handler.removeMessages(147);
            handler.removeMessages(148);
            handler.removeMessages(145);
            handler.removeMessages(146);
            handler = null;
        }
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // All six success codes carry a StoreCommentListHolder and are handled the same
                // way.
                case 137:
                case 139:
                case 141:
                case 143:
                case 145:
                case 147:
                    StoreCommentListHolder listHolder = (StoreCommentListHolder) msg.obj;
                    isLoading = false;
                    hideLoading(container);

                    if (adapter != null)
                        if (listHolder != null && listHolder.getBookReviewList() != null && listHolder.getBookReviewList().size() > 0) {
                            adapter.addComments(listHolder.getBookReviewList());
                            adapter.setTotalCount(listHolder.getTotal());
                            loadedCount += listHolder.getBookReviewList().size();
                            if (listHolder.getTotal() <= adapter.getComments().size()) {
                                isLoadedAll = true;
                                listView.onAllLoaded();
                            }
                        } else if (adapter.getComments() == null || adapter.getComments().size() == 0) {
                            int strResult = 0;
                            if (currentType == 1) {
                                strResult = isOneself ? 2131230905 : 2131230902;
                            }
                            if (currentType == 2) {
                                strResult = isOneself ? 2131230906 : 2131230903;
                            }
                            if (currentType == 3) {
                                strResult = isOneself ? 2131230907 : 2131230904;

                            }
                            int resId2 = 2130837711;
                            setEmptyView(container, resId2, strResult, 0);
                            getView().findViewById(R.id.rv_empty_view).setVisibility(View.VISIBLE);
                        }
                    break;
                // The six error codes carry a ResultExpCode.
                case 138:
                case 140:
                case 142:
                case 144:
                case 146:
                case 148:
                    ResultExpCode error = (ResultExpCode) msg.obj;
                    isLoading = false;
                    hideLoading(container);
                    if (adapter != null) {
                        // With nothing shown, the failure fills the screen, using its own message
                        // for "9998" and for "408" and a different image for other codes;
                        // otherwise the footer is marked failed and a toast shows the server
                        // message or a default text.
                        if (adapter.getComments() == null || adapter.getComments().size() == 0) {
                            getView().findViewById(R.id.rv_empty_view).setVisibility(View.VISIBLE);
                            int img, str;
                            if ("9998".equals(error.errorCode)) {
                                img = 2130837717;
                                str = 2131231289;
                            } else if ("408".equals(error.errorCode)) {
                                img = 2130837717;
                                str = 2131231290;
                            } else {
                                img = 2130837711;
                                str = 2131230886;
                            }

                            setEmptyView(container, img, str, 2131230763);

                        } else {
                            listView.onLoadFailed();
                            UiUtil.showToast(TextUtils.isEmpty(error.errorMessage) ? getString(2131230896) : error.errorMessage, 17);
                        }
                    }
                    break;
            }

        }
    };

    @Override
    public final void onLoadMore() {
        loadData(false);
    }

    @Override
    public final boolean isLoadFinished() {
        return this.isLoadedAll;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            //点击后进入书评详情页面
            Intent intent = new Intent(getActivity(), StoreCommentDetailActivity.class);
            // This list has no header view, so the position indexes the adapter's comments
            // directly.
            intent.putExtra("bookreviewid", adapter.getComments().get(position).getBookReviewId());

            // Reply lists tell the detail screen the reply-list flag.
            if(currentType==2){
                intent.putExtra("EXTRA_IS_FROM_STORE_PERSONAL_REPLY",true);
            }
            startActivity(intent);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOneself = getArguments().getBoolean(EXTRA_IS_ONESELF, false);
        // A missing type falls back to 1, the review list.
        currentType = getArguments().getInt(EXTRA_CURRENT_TYPE, 1);
        customId = getArguments().getString(EXTRA_CUSTOM_ID);
    }

}
