/*
 * Adapts a plain-text book file to the reader by passing chapter, page, text and selection queries
 * to a native text wrapper, which knows each chapter only by its start and end byte offsets in the
 * file. Page numbers handed to this manager are 1-based and are turned into the wrapper's 0-based
 * page index in one helper. Drawing a page, loading a chapter, going to a position and building
 * the chapter list are queued on the task manager, and each task's result callback reaches a
 * listener. The draw and chapter-list listeners are kept in fields, so the listener from the
 * latest call gets the result. The chapter list comes from a saved book structure when its
 * recorded file size still matches; otherwise it is parsed natively, retitled if needed, and
 * saved.
 */
package com.dangdang.original.reader.manager.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.reader.adapter.IPageAdapter;
import com.dangdang.original.reader.domain.BaseReadBook;
import com.dangdang.original.reader.domain.IndexRange;
import com.dangdang.original.reader.domain.PageBitmap;
import com.dangdang.original.reader.domain.TxtBook;
import com.dangdang.original.reader.domain.TxtChapter;
import com.dangdang.original.reader.manager.BaseBookManager;
import com.dangdang.original.reader.manager.BookStructConvert;
import com.dangdang.original.reader.manager.GoToParams;
import com.dangdang.original.reader.manager.NativeStructConvert;
import com.dangdang.original.reader.view.ClickResult;
import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.dangdang.reader.dread.jni.ChapterListHandle;
import com.dangdang.reader.dread.jni.ChaterInfoHandler;
import com.dangdang.reader.dread.jni.nTxtWrap;
import com.dangdang.zframework.task.BaseTask;

import java.io.File;
import java.util.List;

public class TxtBookManager extends CompleteBookManager {
    /**
     * Native wrapper shared by every query and task of this manager; it is created and opened in
     * the constructor and cleared in destroy.
     */
    nTxtWrap txtWrap;
    TxtBook txtBook;
    /**
     * Overwritten by each drawPage call, so a queued DrawPageTask reports to whichever listener
     * was registered last.
     */
    BaseBookManager.IDrawPageListener drawPageListener;
    /**
     * Set by getChapterList and read by ParseChapterListTask.onResult; a later call replaces it
     * before an earlier task finishes.
     */
    IGetChapterListListener chapterListListener;

    public TxtBookManager(Context context, BaseReadBook baseReadBook) {
        super(context, baseReadBook);
        this.txtBook = (TxtBook) baseReadBook;
        this.txtWrap = new nTxtWrap();
        // The book path doubles as the identifier that every native call receives.
        this.bookId = this.txtBook.getBookPath();
        File file = new File(this.bookId);
        // The size is recorded only for an existing file; otherwise the book keeps whatever size
        // it had.
        if (file.exists()) {
            this.txtBook.setFileSize(file.length());
        }
        this.txtWrap.setChapterSizeLimit(10240);
        // The wrapper is registered with the base manager before the file is opened, so base-class
        // code that uses it sees the same instance.
        setJniWarp(this.txtWrap);
        this.txtWrap.openFile(this.bookId);
    }

    @Override
    protected final ChaterInfoHandler createInfoHandler(BaseChapter baseChapter) {
        ChaterInfoHandler chaterInfoHandler = new ChaterInfoHandler();
        TxtChapter txtChapter = (TxtChapter) baseChapter;
        // The native call fills the handler for the chapter's byte range; the handler is returned
        // to the caller.
        this.txtWrap.getChapterInfo(this.bookId, txtChapter.getStartByte(), txtChapter.getEndByte(), chaterInfoHandler);
        return chaterInfoHandler;
    }

    @Override
    protected final int computePageCount(BaseChapter baseChapter) {
        TxtChapter txtChapter = (TxtChapter) baseChapter;
        int pageCount = this.txtWrap.getPageCount(this.bookId, txtChapter.getStartByte(), txtChapter.getEndByte(), false);
        // The boolean is discarded; the call only logs whether the native page-info cache now
        // holds this byte range after counting.
        isChapterReady((TxtChapter) baseChapter);
        return pageCount;
    }

    /**
     * Converts a 1-based page number to the native 0-based field, e.g. page 1 becomes 0 and page 5
     * becomes 4.
     */
    private nTxtWrap.ETxtPageIndex createPageIndex(BaseChapter baseChapter, int i) {
        TxtChapter txtChapter = (TxtChapter) baseChapter;
        nTxtWrap.ETxtPageIndex eTxtPageIndex = new nTxtWrap.ETxtPageIndex();
        eTxtPageIndex.txtPath = this.bookId;
        eTxtPageIndex.startByte = txtChapter.getStartByte();
        eTxtPageIndex.endByte = txtChapter.getEndByte();
        eTxtPageIndex.pageIndexInChapter = i - 1;
        return eTxtPageIndex;
    }

    /**
     * Synchronized so that getPageBitmap and queued DrawPageTask runs draw one page at a time
     * through the shared wrapper; each call draws into a fresh background bitmap and returns it.
     */
    private synchronized Bitmap renderPage(TxtChapter txtChapter, int i) {
        Bitmap createBackground = createBackground();
        nTxtWrap.ETxtPageIndex createPageIndex = createPageIndex(txtChapter, i);
        this.txtWrap.drawPage(createPageIndex, createBackground);
        return createBackground;
    }

    @Override
    public final void drawPage(BaseChapter baseChapter, int i, BaseBookManager.IDrawPageListener iDrawPageListener) {
        this.drawPageListener = iDrawPageListener;
        // The page is drawn by the task, not here; the listener gets the bitmap through
        // DrawPageTask.onResult.
        taskManager.addTask(new DrawPageTask(this, baseChapter, i));
    }

    /**
     * Maps an index inside the chapter to the 1-based page holding it: the native result is
     * 0-based, so it is raised by one.
     */
    public final int getPageIndexInChapter(BaseChapter baseChapter, int i) {
        TxtChapter txtChapter = (TxtChapter) baseChapter;
        int pageByIndex = this.txtWrap.getPageByIndex(this.bookId, txtChapter.getStartByte(), txtChapter.getEndByte(), i) + 1;
        // A non-positive result, e.g. a native -1 that becomes 0, is logged and clamped to page 1.
        if (pageByIndex <= 0) {
        	logInfo(" getPageIndexInChapter pageByIndex = " + pageByIndex);
        }
        return pageByIndex <= 0 ? 1 : pageByIndex;
    }

    @Override
    public final int[] getSelectionIndexes(BaseChapter baseChapter, int i, Point point, Point point2) {
        nTxtWrap.ETxtPageIndex createPageIndex = createPageIndex(baseChapter, i);
        BaseJniWarp.EPoint ePoint = NativeStructConvert.toEPoint(point);
        BaseJniWarp.EPoint ePoint2 = NativeStructConvert.toEPoint(point2);
        // Only the first two elements of the native array are copied into the returned start/end
        // pair.
        int[] selectedStartAndEndIndex = this.txtWrap.getSelectedStartAndEndIndex(createPageIndex, ePoint, ePoint2);
        return new int[]{selectedStartAndEndIndex[0], selectedStartAndEndIndex[1]};
    }

    @Override
    public final void loadChapter(BaseChapter baseChapter, BaseBookManager.ILoadChapterListener iLoadChapterListener, boolean z, IPageAdapter.DChapterIndex dChapterIndex) {
        // The flag and chapter-index arguments are not used; only the chapter and listener reach
        // the task.
        taskManager.addTask(new LoadChapterTask(this, (TxtChapter) baseChapter, iLoadChapterListener));
    }

    @Override
    public final void gotoPage(GoToParams goToParams, BaseBookManager.IGotoPageListener iGotoPageListener) {
        taskManager.addTask(new GotoPageTask(this, goToParams, iGotoPageListener));
    }

    @Override
    public final void getChapterList(IGetChapterListListener iGetChapterListListener, int i) {
        this.chapterListListener = iGetChapterListListener;
        // The byte argument only selects the package-visible constructor; it carries no value.
        taskManager.addTask(new ParseChapterListTask(this, (byte) 0));
    }

    @Override
    public final String getPageText(BaseChapter baseChapter, int i, int i2) {
        // No page number is used here: -1 goes through the 1-based conversion, and the text
        // between indexes i and i2 is read for the chapter's byte range.
        return this.txtWrap.getText(createPageIndex(baseChapter, -1), i, i2);
    }

    @Override
    public final Rect[] getPageRects(BaseChapter baseChapter, int i, int i2, int i3) {
        nTxtWrap.ETxtPageIndex createPageIndex = createPageIndex(baseChapter, i);
        // Index range i2 to i3 on page i is mapped to native rectangles and then to Android rects.
        return NativeStructConvert.toRects(this.txtWrap.getSelectedRectsByIndex(createPageIndex, i2, i3));
    }

    @Override
    public final Rect[] getSelectionRects(BaseChapter baseChapter, int i, Point point, Point point2) {
        nTxtWrap.ETxtPageIndex createPageIndex = createPageIndex(baseChapter, i);
        BaseJniWarp.EPoint ePoint = NativeStructConvert.toEPoint(point);
        BaseJniWarp.EPoint ePoint2 = NativeStructConvert.toEPoint(point2);
        // Equal points mean a tap, so the rectangles of the word under it are returned; different
        // points return the rectangles of the span between them.
        return NativeStructConvert.toRects(ePoint.equals(ePoint2) ? this.txtWrap.getWordRectsByPoint(createPageIndex, ePoint) : this.txtWrap.getSelectedRectsByPoint(createPageIndex, ePoint, ePoint2));
    }

    @Override
    public final BaseChapter getChapterById(String str) {
        // Linear search by id; null when no chapter matches.
        for (TxtChapter txtChapter : txtBook.getChapters()) {
            if (txtChapter.getId().equals(str)) {
                return txtChapter;
            }
        }
        return null;
    }

    @Override
    public final PageBitmap getPageBitmap(BaseChapter baseChapter, int i) {
        PageBitmap pageBitmap = new PageBitmap();
        // Same work as DrawPageTask.compute, but done at once on the calling thread.
        Bitmap renderPage = renderPage((TxtChapter) baseChapter, i);
        IndexRange indexRange = getIndexRange(baseChapter, i);
        pageBitmap.setBitmap(renderPage);
        pageBitmap.setPageRange(indexRange);
        return pageBitmap;
    }

    @Override
    public final ClickResult getClickResult(BaseChapter baseChapter, int i, Point point) {
        // Always an empty result; no hit test is made on the page.
        return new ClickResult();
    }

    @Override
    public final IndexRange getIndexRange(BaseChapter baseChapter, int i) {
        // Element 0 is the page's start index and element 1 its end index.
        int[] pageStartAndEndIndex = this.txtWrap.getPageStartAndEndIndex(createPageIndex(baseChapter, i));
        return new IndexRange(pageStartAndEndIndex[0], pageStartAndEndIndex[1]);
    }

    @Override
    public final int getPageIndexByPoint(BaseChapter baseChapter, int i, Point point) {
        return this.txtWrap.getElementIndexByPoint(createPageIndex(baseChapter, i), NativeStructConvert.toEPoint(point));
    }

    @Override
    public final boolean isChapterAvailable(BaseChapter baseChapter) {
        // Only the first chapter in the list counts as available; a chapter not in the list gives
        // -1 and so false.
        return txtBook.getChapters().indexOf(baseChapter) == 0;
    }

    @Override
    public final boolean isChapterReady(BaseChapter baseChapter) {
        // True when the native page-info cache already holds this chapter's byte range;
        // computePageCount calls this after counting.
        boolean isInPageInfoCache = this.txtWrap.isInPageInfoCache(this.bookId, ((TxtChapter) baseChapter).getStartByte(), ((TxtChapter) baseChapter).getEndByte());
        logInfo(" isInPageInfoCache chapter = " + baseChapter + ", is = " + isInPageInfoCache);
        return isInPageInfoCache;
    }

    @Override
    public final boolean isLastChapter(BaseChapter baseChapter) {
        // With an empty list, indexOf gives -1 and size minus one is also -1, so any chapter
        // counts as last.
        return txtBook.getChapters().indexOf(baseChapter) == txtBook.getChapters().size() - 1;
    }

    @Override
    public final BaseChapter getCurrentChapter() {
        // The first chapter stands for the current one; null when there are none.
        if (txtBook.getChapters().size() > 0) {
            return txtBook.getChapters().get(0);
        }
        return null;
    }

    @Override
    public final BaseChapter getChapter(int i) {
        List<TxtChapter> chapters = txtBook.getChapters();
        // Out-of-range indexes, negative or past the end, give null instead of an exception.
        if (i < 0 || i >= chapters.size()) {
            return null;
        }
        return chapters.get(i);
    }

    @Override
    public final BaseChapter getNextChapter(BaseChapter baseChapter) {
        // Uses the chapter's stored index, not its list position, and steps back one; index 0 or
        // lower gives null.
        int index = ((TxtChapter) baseChapter).getIndex();
        if (index > 0) {
            return txtBook.getChapters().get(index - 1);
        }
        return null;
    }

    @Override
    public final BaseChapter getPrevChapter(BaseChapter baseChapter) {
        // The last chapter in the list has no chapter after it, so null is returned.
        if (isLastChapter(baseChapter)) {
            return null;
        }
        // Steps forward one position in the list; a chapter missing from the list is not last
        // unless the list is empty, and then indexOf's -1 plus one yields the first chapter.
        return txtBook.getChapters().get(txtBook.getChapters().indexOf(baseChapter) + 1);
    }

    @Override
    public final void destroy() {
        super.destroy();
        // Native data is cleared after the base manager is destroyed.
        this.txtWrap.clearData();
    }

    // When every chapter is untitled, number the chapters instead.
    static void fixUnknownChapterTitles(List<TxtChapter> chapters) {
        // A null or empty list is left as is.
        if (chapters != null && chapters.size() != 0) {
            int unknownCount = 0;
            for (TxtChapter chapter : chapters) {
                unknownCount = "未知章节".equals(chapter.getTitle()) ? unknownCount + 1 : unknownCount;
            }
            // Renumbering happens only when every title matches the placeholder; with three such
            // chapters they become numbers 1, 2 and 3 in the title pattern. One real title leaves
            // all titles unchanged.
            if (unknownCount == chapters.size()) {
                for (int i = 0; i < chapters.size(); i++) {
                    chapters.get(i).setTitle("第" + (i + 1) + "章");
                }
            }
        }
    }

    /**
     * A missing file has length 0, so it matches a stored size of 0; if reading the length throws,
     * the result stays true.
     */
    private static boolean fileSizeMatches(String str, long j) {
        boolean z = true;
        try {
            if (new File(str).length() != j) {
                z = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return z;
    }

    // Takes the chapter list from the saved book structure if it was built for a file of the same size.
    static boolean restoreChaptersFromCache(TxtBookManager manager) {
        BookStructConvert.SeriBook seriBook = BookStructConvert.loadBookStruct(manager.txtBook.getMediaId());
        // A missing structure gives a size of 0; the null check that follows still refuses to
        // restore from it.
        long fileSize = seriBook == null ? 0L : seriBook.getFileSize();
        boolean restored;
        if (fileSizeMatches(manager.bookId, fileSize) && seriBook != null) {
            manager.txtBook.setChapters(seriBook.getChapters());
            restored = true;
        } else {
            restored = false;
        }
        return restored;
    }

    static class DrawPageTask extends BaseTask {
        final TxtBookManager manager;
        private TxtChapter chapter;
        private int pageIndex;

        public DrawPageTask(TxtBookManager aTxtBookManager, BaseChapter baseChapter, int i) {
            super();
            this.manager = aTxtBookManager;
            this.chapter = ((TxtChapter) baseChapter);
            this.pageIndex = i;
        }

        @Override
        public final Object compute() {
            PageBitmap pageBitmap = new PageBitmap();
            Bitmap bitmap = this.manager.renderPage(this.chapter, this.pageIndex);
            IndexRange indexRange = this.manager.getIndexRange(this.chapter, this.pageIndex);
            pageBitmap.setBitmap(bitmap);
            pageBitmap.setPageRange(indexRange);
            return pageBitmap;
        }

        @Override
        public final void onResult(Object obj) {
            this.manager.drawPageListener.onPageDrawn(this.chapter, this.pageIndex, (PageBitmap) obj);
        }
    }

    static class GotoPageTask extends BaseTask {
        final TxtBookManager manager;
        private GoToParams params;
        private BaseBookManager.IGotoPageListener listener;

        public GotoPageTask(TxtBookManager aTxtBookManager, GoToParams goToParams, BaseBookManager.IGotoPageListener iGotoPageListener) {
            super();
            this.manager = aTxtBookManager;
            this.params = goToParams;
            this.listener = iGotoPageListener;
        }

        @Override
        public final Object compute() {
            BaseChapter chapter = this.params.getChapter();
            // The params value is passed as an index inside the chapter and mapped to a 1-based
            // page, at least 1, which then selects the index range and the page in the result.
            int pageIndexInChapter = this.manager.getPageIndexInChapter(chapter, this.params.getPageIndex());
            IndexRange indexRange = this.manager.getIndexRange(chapter, pageIndexInChapter);
            BaseBookManager.GotoPageResult gotoPageResult = new BaseBookManager.GotoPageResult(this.manager);
            gotoPageResult.setChapter(this.params.getChapter());
            gotoPageResult.setPageIndex(pageIndexInChapter);
            gotoPageResult.setIndexRange(indexRange);
            return gotoPageResult;
        }

        @Override
        public final void onResult(Object obj) {
            this.listener.onGotoPageResult((BaseBookManager.GotoPageResult) obj);
        }
    }

    static class LoadChapterTask extends BaseTask {
        final TxtBookManager manager;
        TxtChapter chapter;
        BaseBookManager.ILoadChapterListener listener;

        public LoadChapterTask(TxtBookManager aTxtBookManager, TxtChapter txtChapter, BaseBookManager.ILoadChapterListener iLoadChapterListener) {
            super();
            this.manager = aTxtBookManager;
            this.chapter = txtChapter;
            this.listener = iLoadChapterListener;
        }

        @Override
        public final Object compute() {
            // The count comes first, so the chapter's page numbers, 1 through the count after
            // reSet, match it; e.g. a count of 12 gives pages 1 to 12.
            int chapterPageCount = this.manager.getChapterPageCount(this.chapter);
            this.chapter.reSet();
            this.chapter.setStartPageNum(1);
            this.chapter.setEndPageNum(chapterPageCount);
            // Boxed so onResult can unbox the page count for the listener.
            return Integer.valueOf(chapterPageCount);
        }

        @Override
        public final void onResult(Object obj) {
            this.listener.onChapterLoaded(this.chapter.getId(), ((Integer) obj).intValue());
        }
    }

    static class ParseChapterListTask extends BaseTask {
        final TxtBookManager manager;

        private ParseChapterListTask(TxtBookManager aTxtBookManager) {
            super();
            this.manager = aTxtBookManager;
        }

        ParseChapterListTask(TxtBookManager aTxtBookManager, byte b) {
            this(aTxtBookManager);
        }

        @Override
        public final Object compute() {
            int i = 0;
            // A book that already has a chapter list skips all parsing, and the task returns 0.
            if (!this.manager.txtBook.hasChapterList()) {
                boolean restored = TxtBookManager.restoreChaptersFromCache(this.manager);
                this.manager.logInfo("result=" + restored + ",ntxtwrap parse");
                // Native parsing runs only when the saved structure was not used and the book
                // still has no list.
                if (!restored && !this.manager.txtBook.hasChapterList()) {
                    // The file is opened again before the native chapter scan.
                    this.manager.txtWrap.openFile(this.manager.bookId);
                    ChapterListHandle chapterListHandle = new ChapterListHandle();
                    i = this.manager.txtWrap.getChapterList(this.manager.bookId, chapterListHandle);
                    // The native status code is passed to setChapterIndex and logged, and it is
                    // also the task's return value.
                    this.manager.setChapterIndex(i);
                    this.manager.logInfo(" buildBookStruct status = " + i);
                    List<TxtChapter> chapterList = chapterListHandle.getChapterList();
                    // Placeholder titles are fixed before the list is stored and saved, so the
                    // saved structure keeps the numbered titles.
                    TxtBookManager.fixUnknownChapterTitles(chapterList);
                    this.manager.txtBook.setChapters(chapterListHandle.getChapterList());
                    // Saving lets a later run restore this list by media id, as long as the file
                    // size is unchanged.
                    BookStructConvert.saveBookStruct(this.manager.txtBook);
                }
            }
            return i;
        }

        @Override
        public final void onResult(Object obj) {
            // Reads the chapters from the book rather than from the returned status, so cached,
            // restored and parsed lists are all reported the same way.
            List<TxtChapter> chapters = this.manager.txtBook.getChapters();
            this.manager.chapterListListener.onChapterListLoaded(chapters.size(), null, chapters);
        }
    }
}
