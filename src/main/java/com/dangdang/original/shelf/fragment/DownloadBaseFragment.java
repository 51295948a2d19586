/*
 * Base for shelf fragments that show books in an AbsListView and react to download callbacks
 * delivered through ShelfUtil. bindListView must run first: it registers the fragment as a
 * download listener, creates the handler, tracks whether the list is scrolling, and registers a
 * broadcast receiver. Each download callback first updates the book model through updateDownload.
 * Unless the fragment is paused, it then finds the book's visible row and adjusts its
 * RoundProgressBar or label. onFragmentDestroy undoes both registrations.
 */
package com.dangdang.original.shelf.fragment;

import android.os.Handler;
import android.os.Message;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseFragment;
import com.dangdang.original.common.manager.ShelfDownloadManager;
import com.dangdang.original.common.ui.RoundProgressBar;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.network.download.ShelfDownload;
import com.dangdang.original.shelf.domain.GroupItem;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.download.DownloadConstant;
import com.dangdang.zframework.utils.UiUtil;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public abstract class DownloadBaseFragment extends OriginalBaseFragment implements ShelfDownloadManager.IShelfDownloadListener {
    /**
     * Created in bindListView and used only to post UI work.
     */
    private Handler handler;
    protected List<ShelfBook> bookList;
    AbsListView listView;
    /**
     * True between onPause and onResume. While it is set, callbacks still update the model but
     * leave row views alone.
     */
    private boolean paused = false;
    private MyReceiver receiver;
    private ShelfUtil shelfUtil;
    /**
     * Tracks SCROLL_STATE_IDLE. Unforced row lookups return nothing while the list is moving.
     */
    boolean isIdle = true;

    /**
     * Marks a book's row as failed when the refresh-list broadcast arrives. It holds the fragment
     * directly, not through a weak reference.
     */
    static class MyReceiver extends BroadcastReceiver {
        final DownloadBaseFragment owner;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("dangdang.broadcast.refresh.list".equals(intent.getAction())) {
                    // The "bookId" extra is matched against media ids. A forced lookup is used so
                    // the row updates even mid-scroll.
                    DownloadBaseFragment.MapItem item = owner.findMapItemById(intent.getStringExtra("bookId"), true);
                    if (item != null) {
                        item.book.setDownloadStatus(DownloadConstant.Status.FAILED);
                        RoundProgressBar localRoundProgressBar = (RoundProgressBar) item.itemView.findViewById(R.id.id_round_progressBar);
                        if (localRoundProgressBar != null)
                            localRoundProgressBar.setComplete(false);
                    }
                }
            } catch (Exception e) {
                // Any exception is logged and not rethrown from onReceive.
                LogM.logError(e.toString());
            }
        }

        public final void register(Context context) {
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction("dangdang.broadcast.refresh.list");
            // Only the refresh-list action is delivered to this receiver.
            context.registerReceiver(this, localIntentFilter);
        }


        MyReceiver(DownloadBaseFragment fragment) {
            owner = fragment;

        }
    }

    /**
     * Pairs a book with its on-screen row. A new one is built on each lookup and never cached, so
     * it reflects the row at that moment.
     */
    static class MapItem {
        public ShelfBook book;
        public View itemView;
        private final DownloadBaseFragment owner;

        public MapItem(DownloadBaseFragment downloadBaseFragment, View paramView, ShelfBook paramShelfBook) {
            this.owner = downloadBaseFragment;
            this.itemView = paramView;
            this.book = paramShelfBook;

        }
    }

    /**
     * Keeps only a weak reference to the fragment. handleMessage acts on no message ids, while
     * Runnables posted to this handler run without passing through handleMessage.
     */
    static class MyHandler extends Handler {
        private final WeakReference<DownloadBaseFragment> fragmentRef;
        MyHandler(DownloadBaseFragment fragment) {

            fragmentRef = new WeakReference<DownloadBaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            if (fragmentRef.get() == null)
                return;
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    default:
                }
            } catch (Exception localException) {

            }

        }
    }


    private MapItem findMapItem(ShelfDownload download, boolean force) {
        return findMapItemById(download.getMediaId(), force);
    }

    // Finds the visible row of the book, only while the list is idle unless forced
    private MapItem findMapItemById(String mediaId, boolean force) {

        try {
            if (isIdle || force) {
                // These are adapter positions. Child index k counts from the first visible row, so
                // with rows 5 to 9 visible, k runs 0 to 4 and getChildAt(k) is position 5+k.
                int i = listView.getFirstVisiblePosition();
                int j = listView.getLastVisiblePosition();

                for (int k = 0; k <= j - i; ++k) {
                    ShelfBook book = (ShelfBook) listView.getAdapter().getItem(i + k);
                    if (book.getMediaId().equals(mediaId)) {
                        View view = listView.getChildAt(k);
                        return new MapItem(this, view, book);
                    }
                }
            }
        } catch (Exception e) {
            // Any lookup failure yields null, and every caller then skips the view update.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Copies the download status into the download's book and sets bookFinish to 1 on FINISH. It
     * then replaces the entry with the same media id in the group list or in bookList, keeping
     * that entry's follow flag. If the list already contains the book, or no group or media id
     * matches, nothing is replaced.
     */
    private void updateBookInList(ShelfDownload download) {
        ShelfBook book = download.getBook();
        book.setDownloadStatus(download.getStatus());
        if (download.getStatus() == DownloadConstant.Status.FINISH) {
            book.setBookFinish(1);

        }
        // Grouped mode: the group is found by id from a fresh refreshGroups(false) result. If no
        // group matches, the method returns without changes.
        if (!shelfUtil.isOrderByTime()) {
            int groupId = book.getGroupId();
            List<GroupItem> localList = shelfUtil.refreshGroups(false);
            Iterator<GroupItem> localIterator = localList.iterator();
            GroupItem groupItem;
            do {
                if (!localIterator.hasNext())
                    return;
                groupItem = localIterator.next();
            } while (groupItem.type.getId() != groupId);

            if (!groupItem.list.contains(book)) {
                for (int i = 0; i < groupItem.list.size(); ++i) {
                    if (!groupItem.list.get(i).getMediaId().equals(book.getMediaId())) {
                        continue;
                    }
                    book.setFollow(groupItem.list.get(i).isFollow());
                    groupItem.list.set(i, book);
                    return;
                }
            }
            return;
        }
        // Time-ordered mode works on bookList directly.
        if ((this.bookList != null) && (!this.bookList.contains(book))) {
            for (int j = 0; j < bookList.size(); ++j) {
                if (bookList.get(j).getMediaId().equals(book.getMediaId())) {
                    book.setFollow(bookList.get(j).isFollow());
                    bookList.set(j, book);
                    return;
                }
            }
        }

    }

    private void updateDownload(ShelfDownload paramShelfDownload) {
        // Downloads with no pending change are ignored entirely.
        if (!paramShelfDownload.isChanged()) {
            return;
        }
        // A grouped ShelfFragment skips the model update while ShelfGroupFragment.visible is set,
        // but always refreshes the adapter. Every other case updates the model without notifying
        // the adapter.
        if ((this instanceof ShelfFragment) && (!this.shelfUtil.isOrderByTime())) {
            if (!ShelfGroupFragment.visible)
                updateBookInList(paramShelfDownload);
            // The handler belongs to the looper of the thread that called bindListView, so
            // notifyDataSetChanged runs there.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    ((BaseAdapter) DownloadBaseFragment.this.listView.getAdapter()).notifyDataSetChanged();
                }
            });
        } else {
            updateBookInList(paramShelfDownload);
        }
    }

    /**
     * Needs an attached activity and must run before any download callback, since handler,
     * listView and shelfUtil are set here.
     */
    protected final void bindListView(AbsListView paramAbsListView) {
        shelfUtil = ShelfUtil.getInstance(getActivity());
        shelfUtil.addDownloadListener(this);
        listView = paramAbsListView;
        handler = new MyHandler(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is SCROLL_STATE_IDLE; flinging and touch scrolling both clear isIdle.
                if (scrollState == 0) {
                    DownloadBaseFragment.this.isIdle = true;
                    return;
                }
                DownloadBaseFragment.this.isIdle = false;
            }
        });

        // The receiver is created and registered at most once per fragment until onFragmentDestroy
        // clears it.
        if (this.receiver == null)
            try {
                receiver = new DownloadBaseFragment.MyReceiver(this);
                receiver.register(getActivity());
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
    }


    @Override
    public final void onDownloadFailed(ShelfDownload paramShelfDownload) {
        updateDownload(paramShelfDownload);
        if (paused) {
            return;
        }
        // Forced lookup, so the failure shows even during scrolling; the toast is posted through
        // the handler.
        MapItem localMapItem = findMapItem(paramShelfDownload, true);
        if (localMapItem == null) {
            return;
        }
        RoundProgressBar localRoundProgressBar = (RoundProgressBar) localMapItem.itemView.findViewById(R.id.id_round_progressBar);
        if (localRoundProgressBar != null)
            localRoundProgressBar.setComplete(false);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                UiUtil.showToast(R.string.download_failed);
            }
        });
    }

    @Override
    public void onFragmentDestroy() {
        // Each release sits in its own try, so a failure removing the download listener does not
        // keep the receiver registered.
        try {
            this.shelfUtil.removeDownloadListener(this);
        } catch (Exception e) {
        }
        try {
            if (this.receiver != null) {
                getActivity().unregisterReceiver(this.receiver);
                // Clearing the field lets a later bindListView register a fresh receiver.
                this.receiver = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onDownloadPaused(ShelfDownload paramShelfDownload) {
        updateDownload(paramShelfDownload);
        if (this.paused)
            return;
        // Unforced lookup: progress and pause updates are dropped while the list scrolls.
        MapItem localMapItem = findMapItem(paramShelfDownload, false);
        if (localMapItem == null)
            return;
        RoundProgressBar localRoundProgressBar = (RoundProgressBar) localMapItem.itemView.findViewById(R.id.id_round_progressBar);
        if (localRoundProgressBar != null)
            localRoundProgressBar.setComplete(false);
    }

    @Override
    public final void onDownloadProgress(ShelfDownload paramShelfDownload) {
        updateDownload(paramShelfDownload);
        if (this.paused) {
            return;
        }
        MapItem localMapItem = findMapItem(paramShelfDownload, false);
        if (localMapItem == null) {
            return;
        }
        RoundProgressBar localRoundProgressBar = (RoundProgressBar) localMapItem.itemView.findViewById(R.id.id_round_progressBar);
        if (localRoundProgressBar != null)
            localRoundProgressBar.setProgress((int) (paramShelfDownload.getPosition() * 100.0F / paramShelfDownload.getTotalSize()), false);
    }

    @Override
    public final void onDownloadStatusChanged(ShelfDownload shelfDownload) {
        // Status changes touch only the model, never a row view.
        updateDownload(shelfDownload);
    }

    @Override
    public final void onDownloadWaiting(ShelfDownload paramShelfDownload) {

        updateDownload(paramShelfDownload);

        if (paused) {
            return;
        }
        MapItem mapItem = findMapItem(paramShelfDownload, true);

        if (mapItem == null) {
            return;
        }

        // Forced lookup; the downloading label is hidden through the handler.
        final View localView = mapItem.itemView.findViewById(R.id.txt_downloading);
        handler.post(new Runnable() {
            @Override
            public void run() {
                localView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, this gates row updates in every download callback.
        this.paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.paused = false;
    }
}
