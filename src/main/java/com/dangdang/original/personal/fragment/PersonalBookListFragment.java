/*
 * Lists the user's collected books, paged 10 at a time with a StoreUpListRequest get, and removes
 * one with a delete request. createView builds or reuses rootView, keeps the cached books and sets
 * offset to their count, registers a receiver for collect add and delete broadcasts, and requests
 * a page only when the list is empty. Replies come through the base handler: onLoaded tells a page
 * (a StoreSaleListHolder) from any other reply, which it treats as a finished delete, and onError
 * handles code 119 reload failures and code 164. The active, pendingDelete and pendingAdd flags
 * tie broadcasts, silent reloads and the local fallbacks in onError together.
 */
package com.dangdang.original.personal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dangdang.original.OriginalMainActivity;
import com.dangdang.original.R;
import com.dangdang.original.common.ui.MoreListView;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.StoreUpListRequest;
import com.dangdang.original.personal.adapter.PersonalCollectBookListAdapter;
import com.dangdang.original.store.activity.StoreBookDetailActivity;
import com.dangdang.original.store.domain.StoreBook;
import com.dangdang.original.store.domain.StoreSale;
import com.dangdang.original.store.domain.StoreSaleListHolder;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.UiUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 我收藏的电子书列表
 * 
 */
public class PersonalBookListFragment extends PersonalBaseFrament implements MoreListView.OnLoadListener,
        PersonalCollectBookListAdapter.OnItemDeleteListener {

    public static final String TAG = PersonalBookListFragment.class.getSimpleName();

    private PersonalCollectBookListAdapter adapter;

    /**
     * Shared with the adapter through setBooks and kept across createView calls, so a recreated
     * view shows the cached books.
     */
    private List<StoreBook> books;

    private List<StoreSale> saleList;

    private MoreListView listView;

    /**
     * 删除收藏的书籍需要用到
     */
    private String deletedSaleId;

    /**
     * 空状态界面是否正在显示
     */
    private boolean emptyShown = false;

    private boolean noMoreData;

    /**
     * 数据的起始位置，用于加载更多
     */
    private int offset;

    /**
     * Server total from the latest page; compared with the adapter count to decide noMoreData.
     */
    private int total;

    /**
     * 删除时使用
     */
    private StoreBook removedBook;
    /**
     * 点击删除按钮时保存当前的item位置，用来确定要删除哪一本书
     */
    private int selectedIndex;

    /**
     * Both actions reset offset to 0 and reload without the loading indicator, but only while
     * active. The pending flag is set even if requestData skips because a request is in flight,
     * and it tells onError which local fallback to use.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.original.broadcast.delete.collect".equals(action)) {
                if (active) {
                    pendingDelete = true;
                    offset = 0;
                    requestData(false);
                }
            } else if ("android.original.broadcast.add.collect".equals(action)) {
                if (active) {
                    pendingAdd = true;
                    offset = 0;
                    requestData(false);
                }
            }
        }
    };

    /**
     * True from createView until onFragmentDestroy; broadcasts arriving outside that window are
     * ignored.
     */
    boolean active;

    /**
     * Set only by the delete broadcast and pendingAdd only by the add broadcast; each is cleared
     * by a page reply in onLoaded or by its own branch in onError.
     */
    boolean pendingDelete;

    boolean pendingAdd;

    /**
     * Guarded by loading, which MyHandler clears on any reply; the range is inclusive, so offset
     * 10 asks for 10..19.
     */
    private void requestData(boolean bShowLoading) {
        if (!loading) {
            loading = true;
            if (bShowLoading) {
                showLoading(rootView, 0);
            }
            StoreUpListRequest request = new StoreUpListRequest("media", "get", offset,
                    offset + 10 - 1, handler);
            sendRequest(request);
        }
    }

    /**
     * 去除删除的书籍
     */
    private void removeDeletedBook() {
        // After each removal, j is recomputed and i is stepped back so the book shifted into slot
        // i is still checked, and every match is dropped. offset falls by one per removal, never
        // below 0, so the next page skips no book: offset 10 with one removal becomes 9 and asks
        // for 9..18.
        for (int i = 0, j = books.size(); i < j; i++) {
            StoreBook book = books.get(i);
            if (deletedSaleId.equals(book.getSaleId())) { // deletedSaleId in
                                                          // books
                books.remove(i);
                i--;
                j = books.size();
                if (offset > 0) {
                    offset--;
                }
            }
        }
        adapter.setBooks(books);
        // The toast appears even when no book matched deletedSaleId.
        UiUtil.showToast(R.string.delete_success);
        // 如果已经全部删除了，需要显示空状态了
        if (books.size() == 0) {
            showStatus(R.drawable.empty_ebook, R.string.empty_ecollection, R.string.empty_ecollection_btn);
            showEmptyView();
        }
    }

    @Override
    public final View createView(LayoutInflater inflater) {
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.ui_listview, null);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        if (books == null) {
            books = new ArrayList<StoreBook>();
        }

        handler = new MyHandler(this);
        // Cached books are kept, so the next page starts after them; with none it starts from the top.
        offset = books.size();

        // Marks the window in which broadcasts are acted on; cleared in onFragmentDestroy.
        active = true;

        listView = (MoreListView) getListView();
        listView.setDividerHeight(0);
        listView.setDivider(null);
        // The adapter receives the list view and this fragment as its item-delete listener.
        adapter = new PersonalCollectBookListAdapter(getActivity(), listView, this);
        adapter.setBooks(books);

        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        listView.setLoadingText(R.string.more_loading);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.original.broadcast.delete.collect");
        filter.addAction("android.original.broadcast.add.collect");
        // Registered on every createView; unregistered in onFragmentDestroy.
        getActivity().registerReceiver(receiver, filter);

        // A cached list is shown as is without refetching; only an empty adapter triggers a
        // request with the loading indicator.
        if (adapter.getCount() == 0) {
            requestData(true);
        }
        return rootView;
    }

    @Override
    public final void deleteByPosition(int position) {
        // Records the position for onError's fallback and opens the book's detail screen with its
        // sale and author IDs; no request is sent from here.
        selectedIndex = position;
        StoreBook book = books.get(position);
        String saleId = book.getSaleId();
        String authorId = book.getAuthorId();
        Intent intent = new Intent(getActivity(), StoreBookDetailActivity.class);
        intent.putExtra("EXTRA_SALE_ID", saleId);
        intent.putExtra("EXTRA_AUTHOR_ID", authorId);
        getActivity().startActivity(intent);
    }

    @Override
    public final void onError(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                case 119:
                    // Branch order matters: pendingDelete wins, pendingAdd applies only if a book
                    // was removed earlier, and otherwise the error code picks a panel.
                    if (pendingDelete) {
                        // 重新加载失败，直接从本地列表移除
                        removedBook = books.remove(selectedIndex);
                        adapter.setBooks(books);
                        pendingDelete = false;
                    } else if (pendingAdd && removedBook != null){
                        // 重新加载失败，把之前移除的书加回列表头部
                        LinkedList<StoreBook> tmpList = new LinkedList<StoreBook>();
                        tmpList.addAll(books);
                        tmpList.addFirst(removedBook);
                        books.clear();
                        books.addAll(tmpList);
                        adapter.setBooks(books);
                        pendingAdd = false;
                    } else if (msg != null && msg.obj instanceof ResultExpCode) {
                        ResultExpCode rec = (ResultExpCode) msg.obj;
                        // 10007 gives the collection-empty panel with mode 1, so its button goes
                        // to the store; 9998 and other codes give mode 0 panels whose button
                        // retries.
                        if ("10007".equals(rec.errorCode)) { // 没有更多的数据
                            showStatus(R.drawable.empty_ebook, R.string.empty_ecollection, R.string.empty_ecollection_btn);
                        } else if ("9998".equals(rec.errorCode)) {
                            showEmptyState();
                        } else {
                            showErrorState();
                        }
                        showEmptyView();
                    }
                    break;
                case 164:
                    UiUtil.showToast(R.string.delete_fail);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void deleteBySaleId(String saleId) {
        deletedSaleId = saleId;
        // Only saleId goes out; onLoaded treats any reply whose obj is not a StoreSaleListHolder
        // as this delete succeeding and calls removeDeletedBook.
        StoreUpListRequest request = new StoreUpListRequest("media", "delete", saleId, handler);
        sendRequest(request);
    }

    @Override
    public final void onLoaded(Message msg) {
        if (msg.obj != null && msg.obj instanceof StoreSaleListHolder) {
            // A successful page clears both pending flags, so a later failure does not apply a
            // stale fallback.
            pendingAdd = false;
            pendingDelete = false;
            StoreSaleListHolder holder = (StoreSaleListHolder) msg.obj;
            if (holder == null) {
                showStatus(R.drawable.empty_ebook, R.string.empty_ecollection, R.string.empty_ecollection_btn);
                showEmptyView();
            } else {
                saleList = holder.getSaleList();
                if (saleList != null) {
                    total = holder.getTotal();

                    // 如果是第一页的话缓存只保留第一页
                    if (offset == 0) {
                        books.clear();
                        adapter.getBooks().clear();
                    }
                    // Each sale's media list is appended in order; a sale with a null list adds
                    // nothing.
                    for (StoreSale storeSale : saleList) {
                        List<StoreBook> tmpList = storeSale.getMediaList();
                        if (tmpList != null) {
                            books.addAll(tmpList);
                        }
                    }

                    adapter.setBooks(books);
                    // With total 23, the offsets run 0, 10, 20, 30, and after the third reply the
                    // count is 23, equal to total, so loading stops; with total 7, offset stays 0.
                    if (total > 10) {
                        // 当前已加载的数据页索引值相加
                        offset += 10;
                    }
                    LogM.debug("total=" + total);
                    LogM.debug("count=" + adapter.getCount());
                    // noMoreData is true only on an exact match between the adapter count and the
                    // total, so a reload that keeps only the first page can load more again.
                    // 当前无数据可加载
                    noMoreData = total == adapter.getCount();
                    if (emptyShown) {
                        emptyView.setVisibility(View.GONE);
                        emptyShown = false;
                    }
                }
            }
        } else {
            // Any reply without a page, including one with a null obj, is taken as a finished
            // delete.
            removeDeletedBook();
        }
    }

    @Override
    public final void onFragmentDestroy() {
        // Cleared first so broadcasts delivered during teardown are ignored; the unregister pairs
        // with the register in createView.
        active = false;

        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public final void onAnimationEnd() {

    }

    @Override
    public final void onLoadMore() {
        requestData(false);
    }

    @Override
    public final boolean isLoadFinished() {
        return noMoreData;
    }

    @Override
    protected final void onRetry() {
        requestData(true);
    }

    @Override
    protected final void onGoToStore() {
        Intent intent = new Intent(getActivity(), OriginalMainActivity.class);
        intent.putExtra("EXTRA_MAIN_TAG", "EXTRA_MAIN_TAG_BOOK_STORE");
        startActivity(intent);
    }

    @Override
    protected final void loadData() {

    }

    /**
     * 更新空状态栏
     */
    private void showEmptyView() {
        if (!emptyShown) {
            emptyView.setVisibility(View.VISIBLE);
            emptyShown = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // getClass gives the runtime class name, so startPage and endPage use the same key.
        UmengStatistics.endPage(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengStatistics.startPage(getClass().getSimpleName());
    }
}
