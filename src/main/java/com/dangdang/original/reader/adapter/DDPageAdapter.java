/*
 * Supplies the reader layout with page views for the current, previous and next page by resolving
 * each position to a chapter and an in-chapter page, then drawing from the shared bitmap cache or
 * asking the book manager to render it. The reading position is held as currentChapter plus the
 * 1-based pageIndex. releasePage moves that position after a page turn, crosses chapters at the
 * edges, saves read progress and preloads neighbouring chapters. Chapter loads, page draws and
 * goto results come back through listener objects that pack their data into Bundles and send coded
 * messages to a Handler, so view updates and chapter switches run on that handler's thread. Failed
 * or unpaid chapters lead to the login screen, a buy dialog or a toast. readLayout must be set, by
 * createPageView or setReadLayout, before goTo or any chapter switch, since both call into it.
 */
package com.dangdang.original.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dangdang.original.R;
import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.activity.ReaderActivity;
import com.dangdang.original.reader.cache.impl.PageBitmapCache;
import com.dangdang.original.reader.config.ReadInfo;
import com.dangdang.original.reader.dialog.BuyDialogManager;
import com.dangdang.original.reader.domain.BarrageKey;
import com.dangdang.original.reader.domain.BarragePointKey;
import com.dangdang.original.reader.domain.BaseReadBook;
import com.dangdang.original.reader.domain.BookNote;
import com.dangdang.original.reader.domain.BuyInfo;
import com.dangdang.original.reader.domain.IndexRange;
import com.dangdang.original.reader.domain.NoteHolder;
import com.dangdang.original.reader.domain.NoteHolder.NoteFlag;
import com.dangdang.original.reader.domain.NoteRect;
import com.dangdang.original.reader.domain.OriginalChapter;
import com.dangdang.original.reader.domain.PageBitmap;
import com.dangdang.original.reader.domain.PageKey;
import com.dangdang.original.reader.domain.PageWrap;
import com.dangdang.original.reader.domain.TxtChapter;
import com.dangdang.original.reader.function.impl.DDFunctionManager;
import com.dangdang.original.reader.manager.BarrageManager;
import com.dangdang.original.reader.manager.BaseBookManager;
import com.dangdang.original.reader.manager.BaseBookManager.GotoPageResult;
import com.dangdang.original.reader.manager.BaseBookManager.IDrawPageListener;
import com.dangdang.original.reader.manager.BaseBookManager.IGotoPageListener;
import com.dangdang.original.reader.manager.BaseBookManager.ILoadChapterListener;
import com.dangdang.original.reader.manager.GoToParams;
import com.dangdang.original.reader.view.ClickResult;
import com.dangdang.original.reader.view.IPageView;
import com.dangdang.original.reader.view.IReadLayout;
import com.dangdang.original.reader.view.impl.DDPageView;
import com.dangdang.original.reader.view.impl.DDReadLayout;
import com.dangdang.original.reader.view.impl.EndPageView;

import java.util.List;

/**
 * 阅读页面master, 负责阅读数据的融合
 * 
 */
public class DDPageAdapter extends IPageAdapter
{
    /** 处理页面消息的handler */
    Handler handler;
    /** 位图缓存 */
    PageBitmapCache bitmapCache;

    /** 当前阅读的书 */
    BaseReadBook readBook;

    /** 当前章节 */
    BaseChapter currentChapter;
    /** 当前页码索引(从1开始) */
    private int pageIndex = 1;

    /** 当前页的区间 */
    private IndexRange pageRange;

    /** 阅读管理器 */
    BaseBookManager bookManager;

    /** 阅读上下文 */
    Context context;

    /** 弹幕监听器 */
    IBarrageListener barrageListener;

    /** 阅读视图 */
    IReadLayout readLayout;

    /** 结束页 */
    private EndPageView endPageView;

    /**
     * 绘制页面的监听器.
     */
    final IDrawPageListener drawPageListener = new DrawPageListener(this);

    /**
     * Shared listener for background preloads of neighbouring chapters. On success it updates the
     * chapter and re-enables scrolling, but unlike SimpleLoadChapterListener it never navigates to
     * a page.
     */
    private ILoadChapterListener loadChapterListener = new LoadChapterListener(this);

    /**
     * Forwards goto results as message 52, so setCurrentChapter runs on the handler's thread and
     * not on the caller's.
     */
    IGotoPageListener gotoPageListener = new GotoPageListener(this);

    /**
     * 弹幕点击事件
     */
    private View.OnClickListener clickListener = new BarrageClickListener(this);

    /**
     * The Handler is built with no Looper argument, so it binds to the Looper of the constructing
     * thread. readLayout is not set here; createPageView or setReadLayout supplies it later.
     */
    public DDPageAdapter(Context context, BaseBookManager bookManager, BaseReadBook readBook)
    {
        this.handler = new MessageHandler(this);
        this.bitmapCache = PageBitmapCache.getInstance();
        this.context = context;
        this.bookManager = bookManager;
        this.readBook = readBook;
    }

    /**
     * Rebinds a recycled view to the page at the given relative position. Only DDPageView
     * instances get content. Any other view, such as the end page, only gets its background. On a
     * cache miss this calls bookManager.getPageBitmap directly instead of the asynchronous
     * drawPage used by createPageView.
     */
    @Override
    public final void bindPageView(DPageIndex pageIndex, IPageView view)
    {
        if (view instanceof DDPageView)
        {
            DDPageView pageView = (DDPageView) view;
            BaseChapter chapter = currentChapter;
            if (chapter != null)
            {
                // Turns the relative position plus the stored in-chapter index into a concrete
                // chapter and page, which may sit in a neighbouring chapter.
                PageWrap wrap = getPageWrap(pageIndex, chapter, this.pageIndex);
                chapter = wrap.getChapter();
                PageBitmap bitmap = null;
                int wrapPageIndexInChapter = wrap.getPageIndexInChapter();
                PageKey key = createPageKey(chapter, wrapPageIndexInChapter);
                bitmap = bitmapCache.getBitmap(key);
                if (bitmap == null)
                {
                    bitmap = bookManager.getPageBitmap(wrap.getChapter(), wrap.getPageIndexInChapter());
                }
                showPageData(pageView, bitmap, chapter, wrapPageIndexInChapter);
                // The tag lets the draw-complete branch (message 48) find this view again with
                // findViewWithTag, using a key built from the same chapter and page.
                pageView.setTag(createPageKey(chapter, wrapPageIndexInChapter));
            }
        }
        else
        {
            logMessage("lxu refreshView pageIndex = " + pageIndex + ",otherV=" + view);
        }
        // The background is applied to every view type, including views that got no content above.
        view.applyBackground();
    }

    /**
     * Storing parent here is one of the two ways readLayout gets set, and later calls such as
     * setCurrentChapter depend on it.
     */
    @Override
    public final IPageView createPageView(DPageIndex pageIndex, View convertView, DDReadLayout parent)
    {
        this.readLayout = parent;
        IPageView pageView = null;
        boolean isLoading = false;
        // The null check has to come first, because isReadEndPage dereferences currentChapter.
        if (currentChapter != null && isReadEndPage(pageIndex))
        {
            logMessage(" adapterView isReadEndPage=true ,pageIndex=" + pageIndex);
            EndPageView apageView = null;
            // A single EndPageView is created lazily and reused for every later request, so the
            // end page never goes through convertView recycling.
            if (endPageView == null)
            {
                apageView = new EndPageView(context);
                apageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                endPageView = apageView;
            }
            apageView = endPageView;
            apageView.applyBackground();
            // The end page is forced back to VISIBLE, because the same instance may have been
            // hidden earlier.
            if (apageView.getVisibility() != View.VISIBLE)
            {
                apageView.setVisibility(View.VISIBLE);
            }
            pageView = apageView;
        }
        else
        {
            DDPageView apageView = null;
            // convertView is reused only when it is already a DDPageView. Anything else, such as
            // the end page, is replaced by a new view.
            if (convertView != null && convertView instanceof DDPageView)
            {
                apageView = (DDPageView) convertView;
            }
            else
            {
                apageView = new DDPageView(parent.getContext());
                apageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            pageView = apageView;
            BaseChapter chapter = currentChapter;
            if (chapter != null)
            {
                PageWrap wrap = getPageWrap(pageIndex, chapter, this.pageIndex);
                chapter = wrap.getChapter();
                PageBitmap bitmap = null;
                int wrapPageIndexInChapter = wrap.getPageIndexInChapter();
                String headerName = wrap.getHeaderName();
                PageKey key = createPageKey(wrap.getChapter(), wrap.getPageIndexInChapter());
                bitmap = bitmapCache.getBitmap(key);
                // A cache hit draws at once. A miss starts an asynchronous draw whose result comes
                // back through drawPageListener as message 48 and is shown on the view whose tag
                // equals key.
                if (bitmap != null)
                {
                    logMessage("cache pageBitmap is not null");
                    showPageData(apageView, bitmap, chapter, wrapPageIndexInChapter);
                }
                else
                {
                    bookManager.drawPage(wrap.getChapter(), wrap.getPageIndexInChapter(),
                            drawPageListener);
                    isLoading = true;
                }
                apageView.setHeaderName(headerName);
                apageView.setTag(key);
            }
            else
            {
                // With no chapter loaded yet, the view can only show the loading state.
                isLoading = true;
            }

            if (isLoading)
            {
                // Content and progress are cleared before the spinner appears, so a recycled view
                // does not briefly show its previous page.
                apageView.clearContent();
                apageView.clearProgress();
                apageView.showLoading();
            }

            logMessage(" getView adapterPageView end " + pageIndex + ", isLoading = " + isLoading + ", "
                    + pageView);
            // Only normal pages get the barrage click listener; the end page branch never reaches
            // here.
            pageView.setPageClickListener(clickListener);
        }

        return pageView;
    }

    /**
     * Returns the shared end page view, which stays null until createPageView has built one.
     */
    @Override
    public final IPageView getCurrentPageView()
    {
        return endPageView;
    }

    /**
     * Resolves a relative position to a PageWrap, starting from the stored in-chapter index.
     * Example with a 10-page chapter: at page 10, Next crosses to the neighbouring chapter at page
     * 1. At page 5, Previous gives page 4. At page 1, Previous gives the neighbour's last page.
     * Current leaves both chapter and page unchanged.
     */
    private PageWrap getPageWrap(DPageIndex pageIndex, BaseChapter chapter, int pageIndexInChapter)
    {
        logMessage(" getPageWrap start " + pageIndex + "," + pageIndexInChapter);
        int tmpIndex = pageIndexInChapter;
        PageWrap wrap = new PageWrap();
        // isCache drops to false when the neighbouring chapter is not ready, so the wrap marks
        // that its page cannot come from loaded data yet.
        boolean isCache = true;
        boolean nextChapter = false;
        boolean prevChapter = false;
        boolean isLastPage = false;
        BaseChapter tmpChapter = chapter;
        int currentChapterPageCount = pageCountOf(tmpChapter);
        int tmpPageCount = currentChapterPageCount;
        if (pageIndex == DPageIndex.Previous)
        {
            if (pageIndexInChapter <= 1)
            {
                prevChapter = true;
                tmpChapter = getRelativeChapter(pageIndex, chapter);
                if (isChapterReady(tmpChapter))
                {
                    tmpPageCount = pageCountOf(tmpChapter);
                }
                else
                {
                    // When the previous chapter is not ready its count may still be 0. The clamp
                    // further down then turns the target page into 1.
                    tmpPageCount = pageCountOf(tmpChapter);
                    isCache = false;
                    isLastPage = true;
                }
            }
        }
        else if (pageIndex == DPageIndex.Next)
        {
            // Crossing happens once the current page is at or beyond the chapter's page count.
            if (pageIndexInChapter >= currentChapterPageCount)
            {
                nextChapter = true;
                tmpChapter = getRelativeChapter(pageIndex, chapter);
                if (isChapterReady(tmpChapter))
                {
                    tmpPageCount = pageCountOf(tmpChapter);
                }
                else
                {
                    // An unloaded next chapter is treated as a single placeholder page.
                    tmpPageCount = 1;
                    isCache = false;
                }
            }
        }

        if (pageIndex == DPageIndex.Next)
        {
            // A crossing to the next chapter always lands on its first page; otherwise the page
            // steps forward by one.
            tmpIndex = nextChapter ? 1 : tmpIndex + 1;
        }
        else if (pageIndex == DPageIndex.Previous)
        {
            // Example: stepping back from page 5 gives 4. Crossing into a previous chapter with a
            // count of 0 gives 0, which the next line clamps to 1.
            tmpIndex = prevChapter ? tmpPageCount : pageIndexInChapter - 1;
            tmpIndex = tmpIndex > 0 ? tmpIndex : 1;
        }
        logMessage("lux2  getTmpCurrentPageIndexInChapter PageIndex = " + pageIndex + ", mNextChapter = "
                + nextChapter + ", mPrevChapter = " + prevChapter + ",tmpIndex=" + tmpIndex);
        wrap.chapter = tmpChapter;
        wrap.chapterPageCount = tmpPageCount;
        String headerName = null;
        // The header falls back to the book title when there is no chapter or the chapter title is
        // empty.
        if (tmpChapter == null)
        {
            headerName = readBook.getTitle();
        }
        else
        {
            headerName = tmpChapter.getTitle();
            if (TextUtils.isEmpty(headerName))
            {
                headerName = readBook.getTitle();
            }
        }

        wrap.headerName = headerName;
        wrap.pageIndexInChapter = tmpIndex;
        wrap.prevChapter = prevChapter;
        wrap.nextChapter = nextChapter;
        wrap.isCache = isCache;
        wrap.isLastPage = isLastPage;

        logMessage(" getPageWrap end " + pageIndex + "," + pageIndexInChapter);
        return wrap;
    }

    /**
     * 根据页面类型获取指定的章节数据(上/下一页，可能包含章节跳转)
     * 
     * @param pageIndex
     *            页面类型
     * @param chapter
     *            章节
     * @return 相邻章节，没有时返回原章节
     */
    private BaseChapter getRelativeChapter(DPageIndex pageIndex, BaseChapter chapter)
    {
        // In this class the adapter's Previous direction always pairs with
        // bookManager.getNextChapter, and Next with getPrevChapter. goTo, releasePage and
        // isPageLoaded use the same pairing.
        BaseChapter newChapter = null;
        switch (pageIndex)
        {
            case Previous:
                newChapter = bookManager.getNextChapter(chapter);
                break;
            case Next:
                newChapter = bookManager.getPrevChapter(chapter);
                break;
            default:
                break;
        }

        // With no neighbour the same chapter comes back, so callers at the edge of the book get
        // the current chapter. chapter itself must not be null, because the log line dereferences
        // the result.
        newChapter = newChapter != null ? newChapter : chapter;
        logMessage("getRelativeChapter pageIndex=" + pageIndex + ",chapterIndex="
                + newChapter.getIndex());

        return newChapter;
    }

    /**
     * Delegates the lookup of the character range covered by one page of a chapter to the book
     * manager.
     */
    @Override
    public final IndexRange getChapterRange(BaseChapter chapter, int pageIndexInChapter)
    {
        return bookManager.getIndexRange(chapter, pageIndexInChapter);
    }

    /**
     * 获取选择区域的矩形
     * 
     * @param chapter
     *            所选文字的章节
     * @param pageIndexInChapter
     *            所选文字的页码索引
     * @param startDragPoint
     *            开始点
     * @param endDragPoint
     *            结束点
     * @return 选择区域
     */
    @Override
    public final Rect[] getHighlightRects(BaseChapter chapter, int pageIndexInChapter,
            Point startDragPoint, Point endDragPoint)
    {
        return bookManager.getSelectionRects(chapter, pageIndexInChapter, startDragPoint, endDragPoint);
    }

    /**
     * 获取页面点击事件的响应
     *
     * @param chapter
     *            章节
     * @param pageIndexInChapter
     *            页面索引
     * @param point
     *            点击的坐标点
     * @return 点击结果
     */
    @Override
    public final ClickResult resolveClick(BaseChapter chapter, int pageIndexInChapter, Point point)
    {
        return bookManager.getClickResult(chapter, pageIndexInChapter, point);
    }

    /**
     * 选择指定页
     * 
     * @param newPageIndex
     *            页码
     */
    @Override
    public final void selectPage(int newPageIndex)
    {
        // Moves to another page of the same chapter. The range is refreshed for that page,
        // progress is saved and neighbouring views are rebuilt through setCurrentChapter.
        pageIndex = newPageIndex;
        IndexRange range = getChapterRange(currentChapter, newPageIndex);
        setCurrentChapter(currentChapter, newPageIndex, range);
    }

    /**
     * Central switch of the reading position, reached from selectPage and from the goto-result
     * message. A null range leaves the previous pageRange and the saved progress as they were.
     * Clearing NoteHolder and asking the layout to prepare both neighbouring pages makes them
     * resolve again against the new position. readLayout must already be set.
     */
    private void setCurrentChapter(BaseChapter chapter, int newPageIndex, IndexRange range)
    {
        currentChapter = chapter;
        pageIndex = newPageIndex;
        if (range != null)
        {
            setPageRange(range);
            saveReadProgress(chapter, range.getStartIndex());
        }

        NoteHolder.getHolder().clear();
        readLayout.prepareNextPage();
        readLayout.prepareLastPage();
    }

    /**
     * 显示指定页的数据
     * 
     * @param pageView
     *            页面视图
     * @param pageBitmap
     *            页面位图
     * @param chapter
     *            章节
     * @param pageIndexInChapter
     *            页码
     */
    private void showPageData(DDPageView pageView, PageBitmap pageBitmap, BaseChapter chapter,
            int pageIndexInChapter)
    {
        // Fills a page view from a rendered bitmap: header and footer visibility, chapter and page
        // progress, note highlights and the barrage indicator.
        logMessage("handlePageDataToUI...chapter=" + chapter);
        if (pageBitmap.isShowHeader())
        {
            pageView.showHeader();
        }
        else
        {
            pageView.hideHeader();
        }

        if (pageBitmap.isShowFooter())
        {
            pageView.showFooter();
        }
        else
        {
            pageView.hideFooter();
        }

        pageView.hideLoading();

        // The chapter index is 0-based, so it is shifted for display. Index 4 in a 20-chapter book
        // shows as 5 of 20.
        int chapterIndex = chapter.getIndex();
        pageView.setHasBarrage(false);
        pageView.setChapterProgress(chapterIndex + 1, readBook.getChapters().size());
        // For book type 2, the last chapter's stored count includes the extra end page. A stored
        // 11 is shown as 10 pages.
        int pageCount = chapter.getPageCount();
        // 原创书的最后一章多出一页结束页，不计入页数
        if (2 == readBook.getBookType() && isLastChapter(chapter))
        {
            pageCount = pageCount - 1;
        }
        pageView.setPageProgress(pageIndexInChapter, pageCount);

        NoteRect[] noteRects = null;

        // Notes are fetched only for the character range this bitmap covers, so each page draws
        // just its own highlights.
        IndexRange bitmapRange = pageBitmap.getPageRange();
        int startIndex = bitmapRange.getStartIndex();
        int endIndex = bitmapRange.getEndIndex();
        List<BookNote> notes = DDReadApp.getInstance().getMarkNoteManager()
                .getBookNotes(chapterIndex, startIndex,
                        endIndex);
        if (notes != null && !notes.isEmpty())
        {
            noteRects = buildNoteRects(chapter, pageIndexInChapter, notes);
        }
        else
        {
            logMessage(" notes is empty ");
        }

        pageView.drawContent(pageBitmap.getBitmap(), IReadLayout.DrawingType.Line, noteRects);
        // pointKey spans the whole chapter, from index 0 to the end of its last counted page. key
        // spans only this page. hasBarrageAt uses both to decide whether the page shows a barrage
        // marker.
        BarragePointKey pointKey = new BarragePointKey();
        pointKey.setChapterId(chapter.getId());
        pointKey.setMediaId(readBook.getMediaId());
        pageCount = chapter.getPageCount();
        // Repeats the end-page adjustment, so the chapter-wide range stops at the last real page
        // rather than at the end page.
        if (2 == readBook.getBookType() && bookManager.isLastChapter(chapter))
        {
            pageCount = pageCount - 1;
        }
        IndexRange range = bookManager.getIndexRange(chapter, pageCount);
        pointKey.setStartIndex(0);
        pointKey.setEndIndex(range.getEndIndex());
        BarrageKey key = new BarrageKey();
        key.setChapterId(chapter.getId());
        key.setMediaId(readBook.getMediaId());
        key.setStartIndex(startIndex);
        key.setEndIndex(endIndex);
        pageView.setHasBarrage(BarrageManager.getInstance().hasBarrageAt(
                pointKey, key));
    }

    /**
     * True only when the app's current book is not type 3 and the chapter is an OriginalChapter
     * that has not been bought. A null chapter gives false. The type is read from DDReadApp's
     * book, not from readBook.
     */
    private static boolean isUnpaidOriginal(BaseChapter chapter)
    {
        return DDReadApp.getInstance().getBook().getBookType() != 3 && chapter != null
                && chapter instanceof OriginalChapter && !((OriginalChapter) chapter).isBought();
    }

    /**
     * Treats a missing chapter as having zero pages, so callers can compare counts without their
     * own null checks.
     */
    private static int pageCountOf(BaseChapter chapter)
    {
        return chapter != null ? chapter.getPageCount() : 0;
    }

    /**
     * Type 3 books never need login. For other books, only an OriginalChapter whose status code is
     * 10003 does. Null and other chapter types give false.
     */
    private boolean isChapterNeedLogin(BaseChapter chapter)
    {
        boolean needLogin = false;
        if (DDReadApp.getInstance().getBook().getBookType() == 3)
        {
            needLogin = false;
            logMessage("txt book is showBuyInfo = " + needLogin);
        }
        else if (chapter != null && chapter instanceof OriginalChapter)
        {
            OriginalChapter orichapter = (OriginalChapter) chapter;
            if (orichapter.getStatusCode() == 10003)
            {
                needLogin = true;
            }
        }
        return needLogin;
    }

    /**
     * Projects the in-chapter index one page forward or back, then checks it only within the last
     * chapter. For BOOKTYPE_DD_TXT the end page lies beyond the count. For other types it starts
     * at the count, which holds the extra end page. Example: a last chapter stored as 11 pages at
     * page 10 gives 11 >= 11 for Next. currentChapter must not be null.
     */
    @Override
    public final boolean isReadEndPage(DPageIndex index)
    {
        int pageIndexInChapter = pageIndex;
        switch (index)
        {
            case Previous:
                pageIndexInChapter--;
                break;
            case Next:
                pageIndexInChapter++;
                break;
            default:
                break;
        }
        logMessage("isReadEndPage,index=" + index + ",pageIndex=" + pageIndexInChapter + ",count="
                + currentChapter.getPageCount());
        if (!isLastChapter(currentChapter))
        {
            return false;
        }
        return readBook.getBookType() == BaseReadBook.BOOKTYPE_DD_TXT ? pageIndexInChapter > currentChapter.getPageCount()
                : pageIndexInChapter >= currentChapter.getPageCount();
    }

    /**
     * Projects the index the same way as isReadEndPage and reports whether it has reached the
     * current chapter's page count. currentChapter must not be null.
     */
    @Override
    public final boolean isPageReady(DPageIndex index)
    {
        int pageIndexInChapter = pageIndex;
        switch (index)
        {
            case Previous:
                pageIndexInChapter--;
                break;
            case Next:
                pageIndexInChapter++;
                break;
            default:
                break;
        }
        return pageIndexInChapter >= currentChapter.getPageCount();
    }

    /**
     * Null until a non-null range has first been stored through setPageRange.
     */
    @Override
    public final IndexRange getCurrentRange()
    {
        return pageRange;
    }

    /**
     * 设置弹幕监听器
     * 
     * @param barrageListener
     *            监听器
     */
    @Override
    public final void setBarrageListener(IBarrageListener barrageListener)
    {
        this.barrageListener = barrageListener;
    }

    /**
     * 跳到指定的参数位置
     * 
     * @param params
     *            跳转的位置
     */
    @Override
    public final synchronized void goTo(GoToParams params)
    {
        // A forced reload drops the current chapter, so the goto-message branch and the load
        // callbacks treat the jump as a fresh open.
        if (params.isForceReload())
        {
            NoteHolder.getHolder().clear();
            readLayout.prepareNextPage();
            readLayout.prepareLastPage();
            currentChapter = null;
        }
        BaseChapter chapter = params.getChapter();
        // The reader menu is dismissed only when a chapter is already showing.
        if (currentChapter != null)
        {
            dismissReaderMenu();
        }
        // This listener carries params, so a successful load leads to message 49 and then to
        // gotoPage. The two preloads below use the shared listener, which never navigates.
        ILoadChapterListener loadListener = new SimpleLoadChapterListener(this, params);
        bookManager.loadChapter(chapter, loadListener, params.isForceReload(),
                DChapterIndex.Current);
        logMessage("gotoPage,currentChapterIndex=" + chapter.getIndex());
        // Neighbours are preloaded without forcing a reload, so pages on both sides are ready when
        // the user turns past the chapter edge.
        BaseChapter nextChapter = bookManager.getPrevChapter(chapter);
        if (nextChapter != null)
        {
            logMessage("gotoPage,nextChapterIndex=" + nextChapter.getIndex());
            bookManager
                    .loadChapter(nextChapter, loadChapterListener, false, DChapterIndex.Next);
        }
        BaseChapter previousChapter = bookManager.getNextChapter(chapter);
        if (previousChapter != null)
        {
            logMessage("gotoPage,preChapterIndex=" + previousChapter.getIndex());
            bookManager.loadChapter(previousChapter, loadChapterListener, false,
                    DChapterIndex.Previous);
        }
    }

    @Override
    public final void setReadLayout(IReadLayout readLayout)
    {
        this.readLayout = readLayout;
    }

    /**
     * Delegates to the book manager to get the character indices between two drag points on one
     * page.
     */
    @Override
    public final int[] getSelectionIndices(BaseChapter chapter, int pageIndexInChapter,
            Point startDragPoint, Point endDragPoint)
    {
        return bookManager.getSelectionIndexes(chapter, pageIndexInChapter, startDragPoint, endDragPoint);
    }

    /**
     * 获取坐标点对应的字位置
     * 
     * @param chapter
     *            章节
     * @param pageIndexInChapter
     *            页码
     * @param charIndexAt
     *            坐标点
     * @return 字位置
     */
    @Override
    public final int getCharIndexAt(BaseChapter chapter, int pageIndexInChapter, Point charIndexAt)
    {
        // Delegates to the manager's getPageIndexByPoint, which maps a touch point to a character
        // position on the page.
        return bookManager.getPageIndexByPoint(chapter,
                pageIndexInChapter, charIndexAt);
    }

    /**
     * 获取指定页的内容字符串
     * 
     * @param chapter
     *            章节
     * @param pageIndexInChapter
     *            页码
     * @param returnType
     *            返回的类型
     * @return 内容字符串
     */
    @Override
    public final String getPageContent(BaseChapter chapter, int pageIndexInChapter, int returnType)
    {
        return bookManager.getPageText(chapter,
                pageIndexInChapter, returnType);
    }

    /**
     * Returns the current 1-based in-chapter page index held in pageIndex.
     */
    @Override
    public final int getPageCount()
    {
        return pageIndex;
    }

    @Override
    public final BaseChapter getCurrentChapter()
    {
        return currentChapter;
    }

    /**
     * 通知adapter滚动动画结束, 完成当前页面的切换.
     * 
     * @param pageIndex
     *            目标页面
     */
    @Override
    public final void releasePage(DPageIndex pageIndex)
    {
        logMessage(" onScrollingEnd " + pageIndex);
        BaseChapter tmpChapter = null;
        int currentChapterPageCount = pageCountOf(currentChapter);
        int currPi = this.pageIndex;
        boolean nextChapter = false;
        boolean prevChapter = false;
        switch (pageIndex)
        {
            case Previous:
                prevChapter = currPi <= 1;
                if (currPi > 1)
                {
                    // Inside this branch prevChapter is false, so the page steps back by exactly
                    // one.
                    currPi = prevChapter ? currentChapterPageCount : currPi - 1;
                }
                else
                {
                    logMessage("lxu pageIndexInChapter !>1 ");
                }

                if (prevChapter)
                {
                    tmpChapter = getRelativeChapter(pageIndex, currentChapter);
                    // The chapter is replaced before pageIndex is written, and the landing page is
                    // the new chapter's full page count.
                    currentChapter = tmpChapter;
                    currPi = pageCountOf(currentChapter);
                    logMessage("Pre chapterindex=" + tmpChapter.getChapterPath() + ",pageconut="
                            + currPi);
                    currentChapterPageCount = currPi;
                }
                nextChapter = false;
                break;
            case Current:
                nextChapter = false;
                prevChapter = false;
                break;
            case Next:
                nextChapter = currPi >= currentChapterPageCount;
                if (currPi < currentChapterPageCount)
                {
                    currPi = nextChapter ? 1 : currPi + 1;
                }
                else
                {
                    logMessage("lxu pageIndexInChapter !< currentChapterPageCount ");
                }
                if (nextChapter)
                {
                    tmpChapter = getRelativeChapter(pageIndex, currentChapter);
                    currentChapter = tmpChapter;
                    currentChapterPageCount = pageCountOf(currentChapter);
                    logMessage("Next chapterindex=" + tmpChapter.getChapterPath() + ",pageconut="
                            + currentChapterPageCount);
                    currPi = 1;
                }
                prevChapter = false;
                break;
            default:
                nextChapter = false;
                prevChapter = false;
                break;
        }
        this.pageIndex = currPi;
        BaseChapter currenChapter = currentChapter;
        logMessage("lxu <-- onScrollingEnd 0 --> pageIndex=" + pageIndex + ", currPi="
                + currPi + ", currentChapterPCount=" + currentChapterPageCount + ", nextChapter = "
                + nextChapter + ", prevChapter = " + prevChapter + ", getCurrentHtml() = "
                + currenChapter);
        // A range whose start equals its end is treated as empty. It is neither stored nor saved
        // as progress.
        if (currenChapter != null)
        {
            IndexRange pageIndexRange = bookManager.getIndexRange(currenChapter,
                    currPi);
            if (pageIndexRange != null && pageIndexRange.getStartIndex() != pageIndexRange.getEndIndex())
            {
                setPageRange(pageIndexRange);
                saveReadProgress(currenChapter, pageIndexRange.getStartIndex());
            }

            // On the chapter's last page, this preloads the neighbour returned by getNextChapter
            // under DChapterIndex.Previous. On page 1 it preloads the one from getPrevChapter
            // under Next. A one-page chapter meets both checks and preloads both neighbours.
            if (currPi == currentChapter.getPageCount())
            {
                BaseChapter previousChapter = bookManager.getNextChapter(currenChapter);
                if (previousChapter != null)
                {
                    logMessage("onScrollingEnd,pageindex=" + currPi + "，currentChapterIndex="
                            + currenChapter.getIndex() + ",previousChapterIndex="
                            + previousChapter.getIndex());
                    bookManager.loadChapter(previousChapter, loadChapterListener, false,
                            DChapterIndex.Previous);
                }
            }
            if (currPi == 1)
            {
                BaseChapter nextChapter2 = bookManager.getPrevChapter(currenChapter);
                if (nextChapter2 != null)
                {
                    logMessage("onScrollingEnd,pageindex=" + currPi + ",currentChapterIndex="
                            + currenChapter.getIndex() + ",nextChapterIndex="
                            + nextChapter2.getIndex());
                    bookManager.loadChapter(nextChapter2, loadChapterListener, false,
                            DChapterIndex.Next);
                }
            }
        }
    }

    /**
     * Decides whether a turn in the given direction may start, and shows login, buying or a toast
     * when it may not. With no current chapter it returns false. Current always returns true.
     */
    @Override
    public final boolean isPageLoaded(DPageIndex index)
    {
        int pageCount = pageCountOf(currentChapter);
        int pageIndexInChapter = pageIndex;
        boolean result = false;
        BaseChapter chapter = currentChapter;
        logMessage("canScroll,chapter = " + chapter + ", pageRange = "
                + pageRange + ", pageIndex = " + pageIndexInChapter + ", pageCount = " + pageCount
                + ", DPageIndex = " + index);
        if (chapter != null)
        {
            if (index == DPageIndex.Next)
            {
                // At the last page the turn would enter the neighbouring chapter, so that chapter
                // is checked first: login, then payment, then an empty page count. Each of these
                // shows its UI and returns false.
                if (pageCount == pageIndex)
                {
                    BaseChapter targetChapter = bookManager.getPrevChapter(currentChapter);
                    if (isChapterNeedLogin(targetChapter))
                    {
                        GoToParams params = new GoToParams();
                        params.setChapter(targetChapter);
                        startLoginActivity(params);
                        return result;
                    }
                    else if (isUnpaidOriginal(targetChapter))
                    {
                        showBuyInfo(targetChapter, false, DChapterIndex.Next);
                        return result;
                    }
                    else if (targetChapter != null && targetChapter.getPageCount() <= 0)
                    {
                        DDFunctionManager.getInstance().execute("function.code.showtoast",
                                Integer.valueOf(R.string.no_info));
                        return result;
                    }
                }
                // In the last chapter the turn is allowed only while there are pages ahead. On the
                // last page the end-of-book toast is shown.
                if (isLastChapter(chapter))
                {
                    if (isAtStart())
                    {
                        DDFunctionManager.getInstance().execute("function.code.showtoast",
                                Integer.valueOf(R.string.reach_end_of_book_hint));
                    }
                    result = pageIndexInChapter < pageCount;
                }
                else
                {
                    result = true;
                }
            }
            else if (index == DPageIndex.Previous)
            {
                // Mirrors the Next branch at page 1. These login params are animated, which later
                // makes SimpleLoadChapterListener land at the chapter's end.
                if (1 == pageIndex)
                {
                    BaseChapter targetChapter = bookManager.getNextChapter(currentChapter);
                    if (isChapterNeedLogin(targetChapter))
                    {
                        GoToParams params = new GoToParams();
                        params.setAnimated(true);
                        params.setChapter(targetChapter);
                        startLoginActivity(params);
                        return result;
                    }
                    else if (isUnpaidOriginal(targetChapter))
                    {
                        showBuyInfo(targetChapter, true, DChapterIndex.Previous);
                        return result;
                    }
                    else if (targetChapter != null && targetChapter.getPageCount() <= 0)
                    {
                        DDFunctionManager.getInstance().execute("function.code.showtoast",
                                Integer.valueOf(R.string.no_info));
                        return result;
                    }
                }
                // Reached when no earlier check returned false. If isFirstChapter holds, the turn
                // is allowed only from page 2 onward, and on page 1 the front-of-book toast is
                // shown.
                if (isFirstChapter(chapter))
                {
                    if (isAtEnd())
                    {
                        DDFunctionManager.getInstance().execute("function.code.showtoast",
                                Integer.valueOf(R.string.reach_front_of_book_hint));
                    }
                    result = pageIndexInChapter > 1;
                }
                else
                {
                    result = true;
                }
            }
            else
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * 显示购买信息
     *
     * @param chapter 章节
     */
    private void showBuyInfo(BaseChapter chapter, boolean animated, DChapterIndex chapterIndex)
    {
        logMessage("showBuyInfo ,chapter=" + chapter);
        BuyInfo buyInfo = ((OriginalChapter) chapter).getBuyInfo();
        switch (chapterIndex)
        {
            case Next:
                // With no buy info yet the chapter is loaded again, and that load either succeeds
                // or reports the purchase data through the failure path.
                if (buyInfo == null)
                {
                    logMessage("showBuyInfo , chapterindex=" + chapter.getIndex());
                    loadChapterAgain(chapter, animated, chapterIndex);
                }
                else
                {
                    BuyDialogManager.getInstance().showBuyDialog(chapter, animated);
                }
                break;
            case Previous:
                ReadInfo info = ReadInfo.getInstance();
                // With auto-buy and the preload switch both on, no dialog is shown. A
                // forced-reload jump to the chapter start is dispatched through the function
                // manager instead.
                if (info.isAutoBuy() && OriginalConfigManager.getInstance().isPrestrainSwitchOn())
                {
                    GoToParams params = new GoToParams();
                    params.setChapter(chapter);
                    params.setPageIndex(0);
                    if (animated)
                    {
                        params.setAnimated(true);
                    }
                    params.setForceReload(true);
                    DDFunctionManager.getInstance().execute(
                            "function.code.gotopage.chapter", params);
                }
                else if (buyInfo == null)
                {
                    logMessage("showBuyInfo , chapterindex=" + chapter.getIndex());
                    loadChapterAgain(chapter, animated, chapterIndex);
                }
                else
                {
                    BuyDialogManager.getInstance().showBuyDialog(chapter, animated);
                }

                break;
            // A chapter that already failed to load with the current target goes straight to the
            // buy dialog.
            case Current:
                BuyDialogManager.getInstance().showBuyDialog(chapter, animated);
                break;
            default:
                break;
        }

    }

    /**
     * 构建笔记的矩形集合
     * 
     * @param chapter
     *            章节
     * @param pageIndexInChapter
     *            页码
     * @param notes
     *            笔记
     * @return 矩形集合
     */
    private NoteRect[] buildNoteRects(BaseChapter chapter, int pageIndexInChapter, List<BookNote> notes)
    {
        // Builds one NoteRect per note, in the same order as the notes. hasNote is set only when
        // the note produced at least one rectangle and has non-empty note text.
        int count = notes.size();
        NoteRect[] noteRects = new NoteRect[count];
        for (int i = 0; i < count; i++)
        {
            BookNote note = notes.get(i);
            int noteStart = note.getNoteStart();
            int noteEnd = note.getNoteEnd();
            Rect[] textRects = bookManager.getPageRects(
                    chapter, pageIndexInChapter, noteStart, noteEnd);
            NoteRect noteRect = new NoteRect();
            noteRect.setRects(textRects);
            if (null != textRects && textRects.length > 0)
            {
                noteRect.setHasNote(!TextUtils.isEmpty(note.getNoteText()));
            }
            noteRect.setChapterIndex(chapter.getIndex());
            noteRect.setPageIndexInChapter(pageIndexInChapter);
            NoteFlag flag = new NoteFlag();
            // The flag keeps the note's own chapter index and character range, so a tapped
            // highlight can be matched back to its stored note.
            flag.setChapterIndex(note.getChapterIndex());
            flag.setStartIndex(note.getNoteStart());
            flag.setEndIndex(note.getNoteEnd());
            noteRect.setFlag(flag);
            noteRects[i] = noteRect;
        }
        return noteRects;
    }

    /**
     * The barrage listener receives currentChapter, so callers must assign the chapter before
     * storing its range, as setCurrentChapter and releasePage do.
     */
    private void setPageRange(IndexRange pageRange)
    {
        this.pageRange = pageRange;
        if (barrageListener != null)
        {
            barrageListener.onBarrageUpdate(currentChapter, pageRange);
        }
    }

    /**
     * True only on the first page of the current chapter.
     */
    @Override
    public final boolean isAtEnd()
    {
        return pageIndex == 1;
    }

    /**
     * True only on page 1 of a chapter that isFirstChapter accepts.
     */
    @Override
    public final boolean isAnimating()
    {
        boolean isAnimating = isFirstChapter(currentChapter) && isAtEnd();
        return isAnimating;
    }

    /**
     * The result comes straight from bookManager.isChapterAvailable.
     */
    private boolean isFirstChapter(BaseChapter chapter)
    {
        BaseChapter winChapter = chapter;
        return bookManager.isChapterAvailable(winChapter);
    }

    /**
     * True only on the last counted page of the current chapter, which must not be null.
     */
    @Override
    public final boolean isAtStart()
    {
        return pageIndex == currentChapter.getPageCount();
    }

    final boolean isLastChapter(BaseChapter chapter)
    {
        BaseChapter winChapter = chapter;
        return bookManager.isLastChapter(winChapter);
    }

    private boolean isChapterReady(BaseChapter chapter)
    {
        return bookManager.isChapterReady(chapter);
    }

    /**
     * True only on the last page of the last chapter.
     */
    @Override
    public final boolean isLocked()
    {
        boolean isLastPage = isLastChapter(currentChapter) && isAtStart();
        return isLastPage;
    }

    /**
     * Records the chapter id, the first character index of the page and the current time as the
     * read position. A null chapter is ignored.
     */
    private static void saveReadProgress(BaseChapter chapter, int newStart)
    {
        if (chapter != null)
        {
            ReadInfo info = ReadInfo.getInstance();
            info.update(chapter.getId(), newStart, System.currentTimeMillis());
        }
    }

    /**
     * Only clears the note holder, so highlights are rebuilt from the note manager on the next
     * draw.
     */
    @Override
    public final void refresh()
    {
        NoteHolder.getHolder().clear();
    }

    /**
     * Drops pending messages for all five codes this class sends, 48 to 52. The null context then
     * makes later callbacks skip their activity calls, since those are guarded by context != null.
     */
    @Override
    public final void release()
    {
        handler.removeMessages(50);
        handler.removeMessages(51);
        handler.removeMessages(48);
        handler.removeMessages(49);
        handler.removeMessages(52);
        context = null;
    }

    /**
     * 构造页码key
     * 
     * @param chapter
     *            章节
     * @param pageIndexInChapter
     *            页码
     * @return {@link PageKey}
     */
    static PageKey createPageKey(BaseChapter chapter, int pageIndexInChapter)
    {
        PageKey key = new PageKey();
        key.setChapter(chapter);
        key.setPageIndexInChapter(pageIndexInChapter);
        return key;
    }

    /**
     * 尝试加载指定的章节
     * 
     * @param modeIndex
     *            章节类型
     */
    private void loadChapterAgain(BaseChapter chapter, boolean animated, DChapterIndex modeIndex)
    {
        if (currentChapter != null)
        {
            dismissReaderMenu();
        }

        logMessage("tryLoadAgain ,chapter=" + chapter);

        GoToParams params = new GoToParams();
        params.setChapter(chapter);
        params.setAnimated(animated);
        ILoadChapterListener loadListener = new SimpleLoadChapterListener(this, params);
        bookManager.loadChapter(chapter, loadListener, false, modeIndex);
    }

    /**
     * Receives results of the background preloads started by goTo and releasePage.
     */
    @SuppressWarnings("all")
    private static class LoadChapterListener implements ILoadChapterListener
    {
        private final DDPageAdapter adapter;

        LoadChapterListener(DDPageAdapter adapter)
        {
            this.adapter = adapter;
        }

        @Override
        public final void onChapterLoaded(String chapterId, int pageCount)
        {
            int type = adapter.readBook.getBookType();
            // For type 2, a successful load means the chapter is readable, so purchase state and
            // status code are reset.
            if (type == 2)
            {
                OriginalChapter chapter = (OriginalChapter) adapter.bookManager.getChapterById(chapterId);
                adapter.logMessage("dealLoadOriginalSuccess ChapterIndex=" + chapter.getIndex());
                chapter.setBought(true);
                chapter.setBuyInfo(null);
                chapter.setStatusCode(0);
                if (pageCount > 0)
                {
                    if (adapter.isLastChapter(chapter))
                    {
                        adapter.logMessage("onLoadSuccess islastchapter=true,pagecount++");
                        // The last chapter gets one extra page for the end page. A load of 10
                        // pages is stored as 11, which isReadEndPage and showPageData rely on.
                        pageCount++;
                    }
                    chapter.setPageCount(pageCount);
                    RefreshViewTask task = new RefreshViewTask(adapter);
                    // Posted to the handler so that scrolling is re-enabled on the handler's
                    // thread.
                    adapter.handler.post(task);
                }
            }
            else if (type == 3)
            {
                TxtChapter chapter = (TxtChapter) adapter.bookManager.getChapterById(chapterId);
                adapter.logMessage("dealLoadTxtSuccess ChapterIndex=" + chapter.getIndex());
                if (pageCount > 0)
                {
                    chapter.setPageCount(pageCount);
                    Message msg = Message.obtain();
                    // null params makes the message-51 branch only re-enable scrolling, without a
                    // jump.
                    msg.what = 51;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("message_key_adapter_gotoparams", null);
                    msg.setData(bundle);
                    adapter.handler.sendMessage(msg);
                }
            }
            else
            {
                adapter.logMessage(" type error");
            }
        }

        @Override
        public final void onChapterLoadError(int errorCode, String chapterId, BuyInfo purcharseInfo)
        {
            adapter.logMessage("mLoadChapterListener 此章节没有购买 ,info=" + purcharseInfo);
            int type = adapter.readBook.getBookType();
            if (type == 2)
            {
                // The failure is stored on the chapter: zero pages, not bought, and the buy info
                // and status code. isPageLoaded later reads these to choose between login, the buy
                // dialog and a toast.
                OriginalChapter chapter = (OriginalChapter) adapter.bookManager.getChapterById(chapterId);
                chapter.setPageCount(0);
                chapter.setBought(false);
                chapter.setBuyInfo(purcharseInfo);
                chapter.setStatusCode(errorCode);
                adapter.logMessage("dealLoadOriginalFailed ,chapter=" + chapter);
            }
            else if (type == 3)
            {
                adapter.logMessage("dealLoadTxtFailed");
            }
            else
            {
                adapter.logMessage(" type error");
            }
        }
    }

    @SuppressWarnings("all")
    private static class GotoPageListener implements IGotoPageListener
    {
        private final DDPageAdapter adapter;

        GotoPageListener(DDPageAdapter adapter)
        {
            this.adapter = adapter;
        }

        /**
         * The result has to be Serializable, because it travels in the Bundle and is cast back in
         * the message-52 branch.
         */
        @Override
        public final void onGotoPageResult(GotoPageResult result)
        {
            Message msg = Message.obtain();
            msg.what = 52;
            Bundle bundle = new Bundle();
            bundle.putSerializable("message_key_adapter_gotoresult", result);
            msg.setData(bundle);
            adapter.handler.sendMessage(msg);
        }
    }

    /**
     * context is cast to ReaderActivity without a check. After release, context is null and
     * nothing happens.
     */
    private void dismissReaderMenu()
    {
        if (context != null)
        {
            ReaderActivity activity = (ReaderActivity) context;
            activity.dismissMenu();
        }
    }

    /**
     * finish true makes the posted task also close the reader activity after the toast.
     */
    private void showToast(boolean finish, int resId)
    {
        if (handler != null)
        {
            handler.post(new ToastFinishTask(this, resId, finish));
        }
    }

    /**
     * The goto params travel as an Intent extra under "intent_key_gotoparams".
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing login activity in the task and clears the
     * activities above it. context must not be null.
     */
    private synchronized void startLoginActivity(GoToParams params)
    {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("intent_key_gotoparams", params);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }

    @SuppressWarnings("all")
    private static class DrawPageListener implements IDrawPageListener
    {
        private final DDPageAdapter adapter;

        DrawPageListener(DDPageAdapter adapter)
        {
            this.adapter = adapter;
        }

        /**
         * Packs the drawn chapter, page and bitmap into message 48, so caching and display happen
         * on the handler's thread.
         */
        @Override
        public final void onPageDrawn(BaseChapter chapter, int pageIndexInChapter, PageBitmap pageBitmap)
        {
            adapter.logMessage("onDrawReuslt chapterIndex=" + chapter.getIndex() + ",pageIndex="
                    + pageIndexInChapter);
            Message msg = Message.obtain();
            msg.what = 48;
            Bundle bundle = new Bundle();
            bundle.putSerializable("message_key_adapter_chapter", chapter);
            bundle.putInt("message_key_adapter_pageindex", pageIndexInChapter);
            bundle.putSerializable("message_key_adapter_pagebitmap", pageBitmap);
            msg.setData(bundle);
            adapter.handler.sendMessage(msg);
        }
    }

    /**
     * Runs every deferred step of this adapter on the handler's thread, selected by message code.
     */
    @SuppressWarnings("all")
    private static class MessageHandler extends Handler
    {
        private final DDPageAdapter adapter;

        MessageHandler(DDPageAdapter adapter)
        {
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // 原创章节加载成功，跳转到指定页
                case 49:
                    GoToParams params = (GoToParams) msg.getData().getSerializable(
                            "message_key_adapter_gotoparams");
                    // When a chapter is already showing, its notes and neighbouring pages are
                    // reset and currentChapter is dropped before the jump, so the goto result
                    // rebuilds the pages from scratch.
                    if (adapter.currentChapter != null)
                    {
                        NoteHolder.getHolder().clear();
                        adapter.readLayout.prepareNextPage();
                        adapter.readLayout.prepareLastPage();
                        adapter.currentChapter = null;
                    }
                    adapter.bookManager.gotoPage(params, adapter.gotoPageListener);

                    break;
                // 跳转结果
                case 52:
                    GotoPageResult result = (GotoPageResult) msg.getData().getSerializable(
                            "message_key_adapter_gotoresult");
                    // The goto result becomes the new reading position, with its range and saved
                    // progress.
                    adapter.setCurrentChapter(result.getChapter(),
                            result.getPageIndex(), result.getIndexRange());
                    break;
                // 原创章节加载失败
                case 50:
                    Bundle bundle = msg.getData();
                    OriginalChapter chapter1 = (OriginalChapter) bundle.getSerializable("message_key_adapter_chapter");
                    params = (GoToParams) bundle.getSerializable("message_key_adapter_gotoparams");
                    // Status 10003 leads to login and 10004 to the buy dialog. Code 10009 and
                    // every other code show a toast, which also finishes the activity when no
                    // chapter is showing yet.
                    switch (chapter1.getStatusCode())
                    {
                        case 10003:
                            adapter.startLoginActivity(params);
                            break;
                        case 10004:
                            if (chapter1 != null && !chapter1.isBought())
                            {
                                adapter.showBuyInfo(chapter1, false, DChapterIndex.Current);
                            }
                            break;
                        case 10009:
                            if (adapter.currentChapter == null)
                            {
                                adapter.showToast(true, R.string.book_chapter_load_failed);
                                break;
                            }
                            adapter.showToast(false, R.string.no_info);
                            break;
                        default:
                            if (adapter.currentChapter == null)
                            {
                                adapter.showToast(true, R.string.no_info);
                                break;
                            }
                            adapter.showToast(false, R.string.no_info);
                            break;
                    }

                    break;

                // txt章节加载成功
                case 51:
                    params = (GoToParams) msg.getData().getSerializable(
                            "message_key_adapter_gotoparams");
                    // params is null for preloads from LoadChapterListener. Those messages only
                    // re-enable scrolling.
                    if (params != null)
                    {
                        adapter.bookManager.gotoPage(params, adapter.gotoPageListener);
                    }
                    adapter.readLayout.setScrollEnabled(true, true);
                    break;
                // 页面绘制完成
                case 48:
                    bundle = msg.getData();
                    BaseChapter drawnChapter = (BaseChapter) bundle.getSerializable("message_key_adapter_chapter");
                    int pageIndexInChapter = bundle.getInt("message_key_adapter_pageindex");
                    PageBitmap pageBitmap = (PageBitmap) bundle.getSerializable("message_key_adapter_pagebitmap");
                    PageKey key = createPageKey(drawnChapter, pageIndexInChapter);
                    // The bitmap is cached before the view lookup, so a later bindPageView or
                    // createPageView still hits the cache when the page has already scrolled away.
                    adapter.bitmapCache.putBitmap(key, pageBitmap);

                    int index = pageIndexInChapter;
                    DDPageView pageView1 = (DDPageView) adapter.readLayout.findViewWithTag(key);
                    adapter.logMessage("onDrawReuslt chapter index is " + drawnChapter.getIndex() + ",pageIndex=" + index);
                    // With no view carrying this key the page is no longer on screen, and nothing
                    // is drawn.
                    if (pageView1 != null)
                    {
                        adapter.showPageData(pageView1, pageBitmap, drawnChapter, index);
                    }
                    else
                    {
                        adapter.logMessage(" viewtag onTask pageView == null ");
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Shows a toast from a string resource and, when asked, finishes the reader activity, unless
     * release has already cleared the context.
     */
    @SuppressWarnings("all")
    private static class ToastFinishTask implements Runnable
    {
        final DDPageAdapter adapter;
        final int toastResId;
        final boolean finishOnToast;

        ToastFinishTask(DDPageAdapter adapter, int toastResId, boolean finishOnToast)
        {
            this.adapter = adapter;
            this.toastResId = toastResId;
            this.finishOnToast = finishOnToast;
        }

        @Override
        public void run()
        {
            DDFunctionManager.getInstance().execute("function.code.showtoast", Integer.valueOf(toastResId));
            if (finishOnToast && adapter.context != null)
            {
                ReaderActivity activity = (ReaderActivity) adapter.context;
                activity.finish();
            }
        }

    }

    /**
     * Listener made for one request, so it carries that request's goto params. On success it jumps
     * into the chapter; on failure it sends message 50.
     */
    @SuppressWarnings("all")
    private static class SimpleLoadChapterListener implements ILoadChapterListener
    {
        private GoToParams params;
        private final DDPageAdapter adapter;

        public SimpleLoadChapterListener(DDPageAdapter adapter, GoToParams params)
        {
            this.adapter = adapter;
            this.params = params;
        }

        @Override
        public final void onChapterLoaded(String chapterId, int pageCount)
        {
            // The activity is told first, whatever the book type or page count.
            if (adapter.context != null)
            {
                ReaderActivity readerActivity = (ReaderActivity) adapter.context;
                readerActivity.onChapterLoaded();
            }
            int type = adapter.readBook.getBookType();
            if (type == 2)
            {
                OriginalChapter chapter = (OriginalChapter) adapter.bookManager.getChapterById(chapterId);
                adapter.logMessage("dealLoadOriginalSuccess ChapterIndex=" + chapter.getIndex());
                chapter.setBought(true);
                chapter.setBuyInfo(null);
                chapter.setStatusCode(0);
                if (pageCount > 0)
                {
                    if (adapter.isLastChapter(chapter))
                    {
                        adapter.logMessage("onLoadSuccess islastchapter=true,pagecount++");
                        pageCount++;
                    }
                    chapter.setPageCount(pageCount);
                    if (params != null)
                    {
                        // The Previous-direction paths in isPageLoaded and showBuyInfo pass
                        // animated true. The goto position is then set to the end index of the
                        // chapter's last page range, so the jump lands at the chapter's end.
                        if (params.isAnimated())
                        {
                            IndexRange range = adapter.bookManager.getIndexRange(chapter, chapter.getPageCount());
                            params.setPageIndex(range.getEndIndex());
                        }
                        Message msg = Message.obtain();
                        msg.what = 49;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("message_key_adapter_gotoparams", params);
                        msg.setData(bundle);
                        adapter.handler.sendMessage(msg);
                    }
                    else
                    {
                        // Without params, scrolling is only re-enabled on the handler.
                        RefreshViewTask task = new RefreshViewTask(adapter);
                        adapter.handler.post(task);
                    }
                }
                else
                {
                    if (params != null)
                    {
                        // A chapter with no pages shows the no-info toast. The activity is
                        // finished as well when nothing is showing yet.
                        adapter.showToast(adapter.currentChapter == null, R.string.no_info);
                    }
                }
            }
            else if (type == 3)
            {
                TxtChapter chapter = (TxtChapter) adapter.bookManager.getChapterById(chapterId);
                adapter.logMessage("dealLoadTxtSuccess ChapterIndex=" + chapter.getIndex());
                if (pageCount > 0)
                {
                    chapter.setPageCount(pageCount);
                    if (params != null)
                    {
                        if (params.isAnimated())
                        {
                            IndexRange range = adapter.bookManager.getIndexRange(chapter, chapter.getPageCount());
                            params.setPageIndex(range.getEndIndex());
                        }
                    }
                    // Message 51 is sent even without params, and the handler then only re-enables
                    // scrolling.
                    Message msg = Message.obtain();
                    msg.what = 51;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("message_key_adapter_gotoparams", params);
                    msg.setData(bundle);
                    adapter.handler.sendMessage(msg);
                }
                else
                {
                    if (params != null)
                    {
                        adapter.showToast(adapter.currentChapter == null, R.string.no_info);
                    }
                }
            }
            else
            {
                adapter.logMessage(" type error");
            }
        }

        @Override
        public final void onChapterLoadError(int errorCode, String chapterId, BuyInfo purcharseInfo)
        {
            if (adapter.context != null)
            {
                ReaderActivity readerActivity = (ReaderActivity) adapter.context;
                readerActivity.onChapterLoaded();
            }

            int type = adapter.readBook.getBookType();
            if (type == 2)
            {
                OriginalChapter chapter = (OriginalChapter) adapter.bookManager.getChapterById(chapterId);
                chapter.setPageCount(0);
                chapter.setBought(false);
                chapter.setBuyInfo(purcharseInfo);
                chapter.setStatusCode(errorCode);
                // Only with params does the failure go on to message 50 for login, the buy dialog
                // or a toast.
                if (params != null)
                {
                    Message msg = Message.obtain();
                    msg.what = 50;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("message_key_adapter_chapter", chapter);
                    bundle.putSerializable("message_key_adapter_gotoparams", params);
                    msg.setData(bundle);
                    adapter.handler.sendMessage(msg);
                }
                adapter.logMessage("dealLoadOriginalFailed ,chapter=" + chapter);
            }
            else if (type == 3)
            {
                adapter.logMessage("dealLoadTxtFailed");
            }
            else
            {
                adapter.logMessage(" type error");
            }
        }
    }

    @SuppressWarnings("all")
    private static class BarrageClickListener implements View.OnClickListener
    {
        private final DDPageAdapter adapter;

        BarrageClickListener(DDPageAdapter adapter)
        {
            this.adapter = adapter;
        }

        /**
         * Any tap on a normal page's click target starts barrage display through the listener, if
         * one is set.
         */
        @Override
        public void onClick(View v)
        {
            if (adapter.barrageListener != null)
            {
                adapter.barrageListener.onBarrageStart();
            }
        }
    }

    @SuppressWarnings("all")
    private static class RefreshViewTask implements Runnable
    {
        final DDPageAdapter adapter;

        RefreshViewTask(DDPageAdapter adapter)
        {
            this.adapter = adapter;
        }

        /**
         * Calls setScrollEnabled with both flags true on readLayout, and skips the call while no
         * layout is set.
         */
        @Override
        public void run()
        {
            if (adapter.readLayout != null)
            {
                adapter.readLayout.setScrollEnabled(true, true);
            }
        }
    }
}
