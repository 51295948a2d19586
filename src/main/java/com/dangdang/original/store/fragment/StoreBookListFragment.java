/*
 * Shows a paged list of store sale items and opens a book's detail screen when one is tapped. The
 * factory arguments choose which list is fetched: a user's reward books, a category list filtered
 * by a dimension, a column list or a ranking list. createView builds the list once and starts the
 * first load, and each later page is requested through onLoadMore when the list reaches its end.
 * Every request reports back through the shared handler, which sends success codes to
 * onSaleListLoaded and error codes to onSaleListError. isLoading blocks overlapping requests, and
 * offset advances by the number of items each page returns.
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
import com.dangdang.original.network.request.GetColumnListRequest;
import com.dangdang.original.network.request.GetRankingListRequest;
import com.dangdang.original.network.request.GetSecondCategoryListRequest;
import com.dangdang.original.network.request.GetUserRewardBookListRequest;
import com.dangdang.original.store.activity.StoreBookDetailActivity;
import com.dangdang.original.store.adapter.StoreBookListAdapter;
import com.dangdang.original.store.domain.StoreBook;
import com.dangdang.original.store.domain.StoreSale;
import com.dangdang.original.store.domain.StoreSaleBaseListHolder;
import com.dangdang.original.store.domain.StoreSaleColumnListHolder;
import com.dangdang.original.store.domain.StoreSaleListHolder;
import com.dangdang.original.store.domain.StoreSaleSecondCategoryListHolder;
import com.dangdang.zframework.utils.UiUtil;

/**
 * descirption:书店 作品列表
 */

public class StoreBookListFragment extends OriginalBaseFragment implements
        View.OnClickListener, MoreListView.OnLoadListener {
    private ViewGroup container;
    private String type;
    private static final String EXTRA_STRING_TYPE = "EXTRA_STRING_TYPE";
    private static final String EXTRA_STRING_DIMENSION = "EXTRA_STRING_DIMENSION";
    private static final String EXTRA_BOOLEAN_IS_COLUMNCODE = "EXTRA_BOOLEAN_IS_COLUMNCODE";// 首页-栏目 加载数据标记
    private static final String EXTRA_BOOLEAN_IS_ADD_CHANNELTYPE = "EXTRA_BOOLEAN_IS_ADD_CHANNELTYPE";
    private boolean isUserRewards;
    private static final String EXTRA_BOOLEAN_IS_USER_REWARDS_BOOK = "EXTRA_BOOLEAN_IS_USER_REWARDS_BOOK";
    private static final String EXTRA_USER_REWARDS_BOOK_CUSTID = "EXTRA_USER_REWARDS_BOOK_CUSTID";
    private String custId;
    private String dimension;
    private MoreListView listView;
    private StoreBookListAdapter adapter;
    /**
     * Every request asks for the range offset to offset + pageSize - 1, so with offset 20 the
     * request is sent 20 and 29.
     */
    private final int pageSize = 10;
    /**
     * Set by loadData before a request is sent and cleared by both the success and the error
     * callback, so only one request is in flight at a time.
     */
    boolean isLoading = false;
    /**
     * Set once the adapter holds as many items as the server's total; MoreListView reads it
     * through isLoadFinished.
     */
    boolean isLoadedAll = false;
    /**
     * Start index of the next page; it grows only when a response carries items, so a failed or
     * empty page is requested again from the same place.
     */
    int offset = 0;
    private boolean isColumnCode = false;
    private boolean isAddChannelType = false;


    /**
     * Builds the reward-book list for the given customer; no type is set, but loadData still runs
     * because the reward flag bypasses its type check.
     */
    public static StoreBookListFragment newUserRewardsInstance(String custId) {
        StoreBookListFragment fragment = new StoreBookListFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_BOOLEAN_IS_USER_REWARDS_BOOK, true);
        args.putString(EXTRA_USER_REWARDS_BOOK_CUSTID, custId);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * A non-empty dimension makes loadData send a second-category request; isAddChannelType
     * decides whether a channel code is added to that request.
     */
    public static StoreBookListFragment newInstance(String type, String dimension, boolean isAddChannelType) {
        StoreBookListFragment fragment = new StoreBookListFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_STRING_TYPE, type);
        args.putString(EXTRA_STRING_DIMENSION, dimension);
        args.putBoolean(EXTRA_BOOLEAN_IS_ADD_CHANNELTYPE, isAddChannelType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With only a type set, loadData falls through to the ranking-list request.
     */
    public static StoreBookListFragment newInstanceByType(String type) {
        StoreBookListFragment fragment = new StoreBookListFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_STRING_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The column flag makes loadData send a column-list request for this type.
     */
    public static StoreBookListFragment newColumnInstance(String type) {
        StoreBookListFragment fragment = new StoreBookListFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_STRING_TYPE, type);
        args.putBoolean(EXTRA_BOOLEAN_IS_COLUMNCODE, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View createView(LayoutInflater mInflater) {
        // The view tree is built only once and kept in container; a later call reuses it after
        // detaching it from its old parent, because a view that still has a parent cannot be added
        // to another one.
        if (container == null) {
            container = (ViewGroup) mInflater.inflate(2130903219, null);
            listView = (MoreListView) container.findViewById(R.id.lv_listview);

            // Spacer header at the top of the list
            View mHeaderview = new View(getActivity());
            // A 20dp blank header sits above the first item; it is also why the click listener has
            // to skip header clicks.
            mHeaderview.setMinimumHeight(UiUtil.dip2px(getActivity(), 20.0F));
            listView.addHeaderView(mHeaderview);

            listView.init();
            listView.setOnLoadListener(this);

            // The text shown after the last page depends on the channel and on the list kind;
            // column and ranking lists get the same text within each channel.
            if (OriginalConfigManager.getInstance().isNpChannel()) {
                if (isUserRewards) {
                    listView.setNoMoreText(2131231328);
                } else if (!TextUtils.isEmpty(dimension)) {
                    listView.setNoMoreText(2131231318);
                } else if (isColumnCode) {
                    listView.setNoMoreText(2131231320);
                } else {
                    listView.setNoMoreText(2131231320);
                }
            } else {
                if (isUserRewards) {
                    listView.setNoMoreText(2131231329);
                } else if (!TextUtils.isEmpty(dimension)) {
                    listView.setNoMoreText(2131231319);
                } else if (isColumnCode) {
                    listView.setNoMoreText(2131231321);
                } else {
                    listView.setNoMoreText(2131231321);
                }
            }


            adapter = new StoreBookListAdapter(getActivity(), listView);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);

            container.findViewById(R.id.btn_empty).setOnClickListener(this);

            // The first page is loaded with the full loading indicator; later pages come through
            // onLoadMore without it.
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
            // The retry button only appears when nothing is shown, so it hides the empty view and
            // requests the same page again from the unchanged offset.
            case R.id.btn_empty:
                getView().findViewById(R.id.rv_empty_view).setVisibility(View.GONE);
                loadData(true);
                break;
        }
    }

    @Override
    public final void onAnimationEnd() {

    }

    @Override
    public final void onFragmentDestroy() {
        // Pending messages for all eight result codes are removed and the handler is dropped, so a
        // late response is not delivered to a destroyed fragment.
        if (handler != null) {
            handler.removeMessages(105);
            handler.removeMessages(106);
            handler.removeMessages(107);
            handler.removeMessages(108);
            handler.removeMessages(113);
            handler.removeMessages(114);
            handler.removeMessages(171);
            handler.removeMessages(172);
            handler = null;
        }
        if (adapter != null) {
            adapter.clearItems();
            adapter = null;
        }
    }


    /**
     * The odd codes carry a successful result and the even codes carry a ResultExpCode for the
     * four request kinds; every holder type goes to the same onSaleListLoaded.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 105:
                    onSaleListLoaded((StoreSaleListHolder) msg.obj);
                    break;
                case 106:
                    onSaleListError((ResultExpCode) msg.obj);
                    break;
                case 107:
                    onSaleListLoaded((StoreSaleColumnListHolder) msg.obj);
                    break;
                case 108:
                    onSaleListError((ResultExpCode) msg.obj);
                    break;
                case 113:
                    onSaleListLoaded((StoreSaleSecondCategoryListHolder) msg.obj);
                    break;
                case 114:
                    onSaleListError((ResultExpCode) msg.obj);
                    break;
                case 171:
                    onSaleListLoaded((StoreSaleBaseListHolder) msg.obj);
                    break;
                case 172:
                    onSaleListError((ResultExpCode) msg.obj);
                    break;
            }
        }
    };

    /**
     * When the list is still empty, the failure fills the whole screen with the empty view and a
     * retry button. When items are already shown, they stay, the list footer is marked failed and
     * a toast shows the server message or a default text.
     */
    private void onSaleListError(ResultExpCode error) {
        int img = 2130837717;
        isLoading = false;
        hideLoading(container);
        if (adapter != null) {
            if (adapter.getItems() == null || adapter.getItems().size() == 0) {
                getView().findViewById(R.id.rv_empty_view).setVisibility(View.VISIBLE);
                if (container != null) {
                    int str;
                    // Error codes "9998" and "408" each get their own message with the default
                    // image; any other code switches to a second image and a general message.
                    if ("9998".equals(error.errorCode)) {
                        str = 2131231289;
                    } else if ("408".equals(error.errorCode)) {
                        str = 2131231290;
                    } else {
                        img = 2130837711;
                        str = 2131230886;
                    }
                    setEmptyView(container, img, str, 2131230763);
                }
            } else {
                listView.onLoadFailed();
                UiUtil.showToast(TextUtils.isEmpty(error.errorMessage) ? getString(2131230896) : error.errorMessage);
            }
        }
    }

    /**
     * Appends a non-empty page and checks for completion. For example, with a total of 23 the
     * pages bring 10, 10 and 3 items: after the third page the adapter holds 23, so isLoadedAll is
     * set and the footer shows the no-more text. A null or empty page only clears the loading
     * state.
     */
    private void onSaleListLoaded(StoreSaleBaseListHolder saleBaseListHolder) {
        isLoading = false;
        if (container != null) {
            hideLoading(container);
        }

        if (saleBaseListHolder != null && saleBaseListHolder.getSaleList() != null && saleBaseListHolder.getSaleList().size() > 0 && adapter != null) {

            adapter.appendItems(saleBaseListHolder.getSaleList());
            offset += saleBaseListHolder.getSaleList().size();
            if (saleBaseListHolder.getTotal() == adapter.getItems().size()) {
                isLoadedAll = true;
                listView.onAllLoaded();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is read without a null check, so the fragment has to be created through
        // one of the factory methods.
        isUserRewards = getArguments().getBoolean(EXTRA_BOOLEAN_IS_USER_REWARDS_BOOK, false);
        custId = getArguments().getString(EXTRA_USER_REWARDS_BOOK_CUSTID);
        type = getArguments().getString(EXTRA_STRING_TYPE);
        dimension = getArguments().getString(EXTRA_STRING_DIMENSION);
        isColumnCode = getArguments().getBoolean(EXTRA_BOOLEAN_IS_COLUMNCODE, false);
        isAddChannelType = getArguments().getBoolean(EXTRA_BOOLEAN_IS_ADD_CHANNELTYPE, false);
    }

    private void loadData(boolean needLoading) {
        // Nothing is loaded unless this is a reward list or a type was given.
        if (isUserRewards || !TextUtils.isEmpty(type)) {
            if (!isLoading) {
                isLoading = true;
                if (needLoading)
                    showLoading(container, 0);
                if (isUserRewards) {
                    sendRequest(new GetUserRewardBookListRequest(custId, offset, offset + pageSize - 1, handler));
                } else {

                    if (!TextUtils.isEmpty(dimension)) {
                        // When the channel flag is set, an NP channel sends "VP" and any other
                        // channel sends "NP"; without the flag the channel argument is null.
                        if (isAddChannelType) {
                            if (OriginalConfigManager.getInstance().isNpChannel()) {
                                sendRequest(new GetSecondCategoryListRequest(type, dimension, "VP", offset, offset + pageSize - 1, handler));
                            } else {
                                sendRequest(new GetSecondCategoryListRequest(type, dimension, "NP", offset, offset + pageSize - 1, handler));
                            }

                        } else {
                            sendRequest(new GetSecondCategoryListRequest(type, dimension, null, offset, offset + pageSize - 1, handler));

                        }

                    } else if (isColumnCode) {
                        sendRequest(new GetColumnListRequest(type, offset, offset + pageSize - 1, handler));
                    } else {
                        sendRequest(new GetRankingListRequest(type, offset, offset + pageSize - 1, handler));
                    }
                }
            }
        }
    }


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
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Clicks on the spacer header report a negative id and are ignored; the item id, not
            // the position, is used as the index into the adapter's items.
            if (id < 0) {
                return;
            }

            String id1 = adapter.getItems().get((int) id).getSaleId();
            // The author id is taken from the first media entry of the sale and added to the
            // intent only when it is non-empty.
            String authorId = adapter.getItems().get((int) id).getMediaList().get(0).getAuthorId();

            if (!TextUtils.isEmpty(id1)) {
                Intent intent = new Intent(getActivity(), StoreBookDetailActivity.class);
                intent.putExtra("EXTRA_SALE_ID", id1);
                if (!TextUtils.isEmpty(authorId))
                    intent.putExtra("EXTRA_AUTHOR_ID", authorId);

                intent.putExtra("EXTRA_COLUMN_TYPE", type);
                startActivity(intent);
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the rows on return to this screen when items are already shown.
        if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

}
