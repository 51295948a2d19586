/*
 * Abstract contract for a reader page adapter that keeps previous, current and next pages, binds
 * them to page views in a read layout, and answers navigation and state queries. Chapter-level
 * queries take the chapter and display width explicitly: the range, click resolution, page
 * content, selection indices, highlight rectangles and the character under a point. Subclasses
 * supply every behaviour except logging, which is tagged with the concrete class name.
 */
package com.dangdang.original.reader.adapter;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.reader.domain.IndexRange;
import com.dangdang.original.reader.manager.GoToParams;
import com.dangdang.original.reader.view.ClickResult;
import com.dangdang.original.reader.view.IPageView;
import com.dangdang.original.reader.view.IReadLayout;
import com.dangdang.original.reader.view.impl.DDReadLayout;
import com.dangdang.zframework.log.LogM;

import java.util.ArrayList;
import java.util.List;

public abstract class IPageAdapter {
    public enum DPageIndex {
        Previous, Current, Next
    }

    public enum DChapterIndex {
        Previous, Current, Next
    }

    /**
     * Both constants are constructed enabled, and the flag is fixed per constant.
     */
    public enum DDirection {
        LeftToRight(true), RightToLeft(true);
        public final boolean enabled;

        DDirection(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Told when barrage display starts, and given a chapter with an index range on each update.
     */
    public interface IBarrageListener {
        void onBarrageStart();
        void onBarrageUpdate(BaseChapter chapter, IndexRange range);
    }

    public interface DataSetObserver {
    }

    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    public abstract void setReadLayout(IReadLayout layout);

    public abstract void bindPageView(DPageIndex index, IPageView pageView);

    public abstract void goTo(GoToParams params);

    public abstract boolean isAtStart();

    public abstract boolean isAtEnd();

    public abstract boolean isAnimating();

    public abstract IndexRange getCurrentRange();

    public abstract BaseChapter getCurrentChapter();

    public abstract boolean isPageLoaded(DPageIndex index);

    public abstract boolean isPageReady(DPageIndex index);

    public abstract boolean isLocked();

    public abstract int getPageCount();

    public abstract void selectPage(int offset);

    public abstract IPageView getCurrentPageView();

    public abstract boolean isReadEndPage(DPageIndex index);

    public abstract void refresh();

    public abstract void release();

    public abstract void releasePage(DPageIndex index);

    public abstract void setBarrageListener(IBarrageListener listener);

    /**
     * getClass() resolves to the runtime subclass, so each concrete adapter logs under its own
     * simple name rather than under IPageAdapter.
     */
    protected final void logMessage(String message) {
        LogM.log(getClass().getSimpleName(), message);
    }

    public abstract IndexRange getChapterRange(final BaseChapter chapter, final int displayWidth);

    public abstract ClickResult resolveClick(final BaseChapter chapter,final int displayWidth,final Point clickPoint);
    public abstract String getPageContent(final BaseChapter chapter,final int displayWidth,final int position);
    /**
     * Returns character indices for the span between the two points, computed for the given
     * chapter laid out at displayWidth.
     */
    public abstract int[] getSelectionIndices(final BaseChapter chapter,final int displayWidth,final Point fromPoint,final Point toPoint);
    /**
     * Returns the rectangles to highlight between the two points, computed for the given chapter
     * laid out at displayWidth.
     */
    public abstract Rect[] getHighlightRects(final BaseChapter chapter,final int displayWidth,final Point fromPoint,final Point toPoint);
    public abstract int getCharIndexAt(final BaseChapter chapter,final int displayWidth,final Point point );
    public abstract IPageView createPageView(DPageIndex index, View container, DDReadLayout scroller);

}
