/*
 * Supplies a plain ListView as the refreshable child of PullToRefreshBase and answers whether that
 * list sits at its top or bottom edge, so a pull in that direction may start. Both checks treat a
 * missing or empty adapter as ready.
 */
package com.dangdang.zframework.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, int mode) {
        super(context, mode);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // Gives the list the platform's list id, so lookups by android.R.id.list find it.
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = getRefreshableView();
        Adapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        if (listView.getFirstVisiblePosition() == 0) {
            View first = listView.getChildAt(0);
            // A null first child means nothing is laid out yet, which counts as ready. For
            // example, with paddingTop 8, a first row at top 8 is ready, while a row at top -3 is
            // partly scrolled away and is not.
            return first == null || first.getTop() >= listView.getPaddingTop();
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView listView = getRefreshableView();
        Adapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int last = adapter.getCount() - 1;
        if (listView.getLastVisiblePosition() == last) {
            // getChildAt counts only visible children, so the adapter position is shifted by the
            // first visible one: with positions 10 to 14 on screen and 15 items, the last row is
            // child 4.
            View lastChild = listView.getChildAt(last - listView.getFirstVisiblePosition());
            // Ready only when the last row's bottom lies inside the bottom padding.
            return lastChild == null || lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
        }
        return false;
    }
}
