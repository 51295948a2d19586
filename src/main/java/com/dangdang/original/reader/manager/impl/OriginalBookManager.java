/*
 * Manages a reader book whose chapters are HTML with images, backed by a native layout engine
 * (nDRWrap) for page counts, drawing, text, selection and click hit-testing. Chapters that are not
 * yet on disk are fetched through a statically held IChapterLoader bound from a service. Results
 * come back as messages to a Handler, which unpacks zipped chapters and then notifies the
 * listeners waiting on that chapter id. Slow native work runs as BaseTask subclasses queued on
 * taskManager, whose onResult callbacks hand page counts, bitmaps or goto results to the caller's
 * listeners. Page indexes from callers are one-based and are shifted to zero-based before reaching
 * the engine.
 */
package com.dangdang.original.reader.manager.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.util.BookFileUtil;
import com.dangdang.original.reader.adapter.IPageAdapter.DChapterIndex;
import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.original.reader.config.ReadInfo;
import com.dangdang.original.reader.domain.BuyInfo;
import com.dangdang.original.reader.domain.IndexRange;
import com.dangdang.original.reader.domain.OriginalBook;
import com.dangdang.original.reader.domain.OriginalChapter;
import com.dangdang.original.reader.domain.PageBitmap;
import com.dangdang.original.reader.manager.BaseBookManager;
import com.dangdang.original.reader.manager.GoToParams;
import com.dangdang.original.reader.manager.NativeStructConvert;
import com.dangdang.original.reader.service.IChapterLoader;
import com.dangdang.original.reader.view.ClickResult;
import com.dangdang.original.reader.view.ClickResult.ClickType;
import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.dangdang.reader.dread.jni.nDRWrap;
import com.dangdang.zframework.task.BaseTask;
import com.dangdang.zframework.utils.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文件类型为html+图片的书籍管理类
 */
public class OriginalBookManager extends BaseBookManager {
    /**
     * Native engine instance owned by this manager; destroy() calls clearData on it.
     */
    protected nDRWrap nativeWrap;
    OriginalBook book;
    /**
     * Listeners waiting for a chapter that is not yet on disk, keyed by chapter id. Entries are
     * added by loadChapter and removed by the handler once a download succeeds or fails, so a
     * later request for the same id starts a fresh wait list.
     */
    HashMap<String, ArrayList<ILoadChapterListener>> chapterListeners = new
            HashMap<String, ArrayList<ILoadChapterListener>>();

    /**
     * Receives chapter loader results; msg.arg1 selects the case rather than msg.what, and nothing
     * is done once taskManager has been cleared.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (taskManager == null) {
                return;
            }
            switch (msg.arg1) {
                // chapter file downloaded
                case 0: {
                    String chapterId = (String) msg.obj;
                    logInfo("download chapter success,chapterId=" + chapterId);

                    // The branch runs only when the chapter is now cached; if it is not, the
                    // waiting listeners stay registered and are not called.
                    if (BookFileUtil.isChapterCached(book.getMediaId(),chapterId)) {
                        String filepath = BookFileUtil.getChapterFilePath(book.getMediaId(), chapterId);
                        boolean extracted = true;
                        if (ZipUtil.isZipFile(filepath)) {
                            try {
                                // Replaces the last four characters of the path with "zip", e.g.
                                // "c1.html" becomes "c1.zip", so the archive can be renamed before
                                // extraction into the chapter's location.
                                String newFilePath = filepath.substring(0, filepath.length() - 4) +
                                        "zip";
                                File file1 = new File(filepath);
                                File file2 = new File(newFilePath);
                                extracted = file1.renameTo(file2);
                                if (extracted) {
                                    BookFileUtil.extractZip(newFilePath, book.getMediaId(), chapterId);
                                    // Only the renamed archive is removed after extraction; the
                                    // extracted files remain.
                                    file2.delete();
                                }
                            } catch (Exception e) {
                                extracted = false;
                                e.printStackTrace();
                            }
                        }
                        // A failed rename or extraction leaves no usable file, so the cached path
                        // is deleted and listeners are told the chapter has zero pages.
                        if (!extracted) {
                            new File(filepath).delete();
                        }

                        ArrayList<ILoadChapterListener> listeners = chapterListeners.get(chapterId);
                        if (listeners != null) {
                            for (ILoadChapterListener listener : listeners) {
                                if (!extracted) {
                                    listener.onChapterLoaded(chapterId, 0);
                                    continue;
                                }
                                logInfo("get chapter pagecount task,chapterId=" + chapterId);
                                // Each listener gets its own task, so the native page count is
                                // computed once per waiting listener.
                                LoadChapterTask task = new LoadChapterTask(chapterId, listener);
                                taskManager.addTask(task);
                            }
                        }
                        chapterListeners.remove(chapterId);
                    }
                }
                break;
                // chapter could not be loaded, arg2 carries the result code
                case 1: {
                    // Error results are handled only when msg.what is 2; other values of what with
                    // arg1 of 1 are ignored.
                    if (msg.what == 2) {
                        if (msg.arg2 == 10003) {
                            String chapterId = (String) msg.obj;
                            ArrayList<ILoadChapterListener> listeners =
                                    chapterListeners.get(chapterId);
                            if (listeners != null) {
                                for (ILoadChapterListener listener : listeners) {
                                    listener.onChapterLoadError(msg.arg2, chapterId, null);
                                }
                            }
                            chapterListeners.remove(chapterId);
                        } else if (msg.arg2 == 10004) {
                            // For this result code the message object is a BuyInfo rather than a
                            // String, so the chapter id is read from it and the BuyInfo is passed
                            // on to listeners.
                            BuyInfo buyInfo = (BuyInfo) msg.obj;
                            boolean isChapterCached = BookFileUtil.isChapterCached(book.getMediaId(), buyInfo.getChapterId());
                            ArrayList<ILoadChapterListener> listeners = chapterListeners.get
                                    (buyInfo.getChapterId());
                            if (listeners != null) {
                                for (ILoadChapterListener listener : listeners) {
                                    listener.onChapterLoadError(msg.arg2, buyInfo.getChapterId(), buyInfo);
                                }
                            }
                            chapterListeners.remove(buyInfo.getChapterId());
                        } else {
                            String chapterId = (String) msg.obj;
                            ArrayList<ILoadChapterListener> listeners = chapterListeners.get
                                    (chapterId);
                            if (listeners != null) {
                                for (ILoadChapterListener listener : listeners) {
                                    listener.onChapterLoadError(msg.arg2, chapterId, null);
                                }
                            }
                            chapterListeners.remove(chapterId);
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }

    };
    /**
     * Shared by every instance; it stays null until the bound service delivers a binder that
     * implements IChapterLoader.
     */
    static IChapterLoader chapterLoader;


    /**
     * 设置背景色和字体颜色
     */
    @Override
    public void setColors(int background, int fontColor) {
        // Default backgrounds are sent to the base class as -1 for both colours instead of their
        // actual values.
        if (ReadConfig.getInstance().isDefaultBg(background)) {
            logInfo(" updateBackground  isDefaultBg = true");
            background = -1;
            fontColor = -1;
        }
        logInfo(" updateBackground " + background + "," + fontColor);
        super.setColors(background, fontColor);
    }

    /**
     * Static connection; a disconnect leaves chapterLoader holding the last binder.
     */
    private static ServiceConnection chapterServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            if (iBinder instanceof IChapterLoader) {
                chapterLoader = (IChapterLoader) iBinder;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * Must be called, and the connection completed, before any download is requested, since
     * requestChapterDownload calls chapterLoader directly.
     */
    public static void bindChapterLoadService(Context context) {
        // The intent is restricted to this app's own package, and binding goes through the
        // application context so the connection is not tied to an activity's lifetime.
        Intent intent = new Intent("BindChapterLoadService").setPackage(context.getPackageName());
        context.getApplicationContext().bindService(intent,
                chapterServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public OriginalBookManager(Context mContext, OriginalBook
            book) {
        super(mContext);
        this.book = book;
        nativeWrap = new nDRWrap();
    }

    /**
     * Linear scan in list order; returns the first chapter whose id matches, or null when none
     * does.
     */
    public final OriginalChapter findChapterById(String id) {
        OriginalChapter chapter = null;
        for (OriginalChapter chapter_ : book.getChapters()) {
            if (chapter_.getId().equals(id)) {
                chapter = chapter_;
                break;
            }
        }
        return chapter;
    }

    /**
     * 根据点获取元素索引
     */
    @Override
    public final int getPageIndexByPoint(BaseChapter chapter, int pageIndexInChapter, Point point) {
        // The one-based page index is converted to the engine's zero-based form inside
        // createPageIndex.
        nDRWrap.EPageIndex nDRPageIndex = createPageIndex(chapter.getChapterPath(),
                pageIndexInChapter);
        BaseJniWarp.EPoint ePoint = NativeStructConvert.toEPoint(point);
        return nativeWrap.getElementIndexByPoint(nDRPageIndex, ePoint);
    }

    /**
     * Synchronized so only one native draw on this manager runs at a time; the page is drawn onto
     * a fresh background bitmap from createBackground.
     */
    protected final synchronized Bitmap drawPageBitmap(String chapterPath, int pageIndexInChapter) {
        Bitmap pageBm = createBackground();
        nDRWrap.EPageIndex nDRPageIndex = createPageIndex(chapterPath, pageIndexInChapter);
        // Only the first sub-page is drawn.
        nDRPageIndex.subIndexInPage = 0;
        nativeWrap.drawPage(nDRPageIndex, pageBm);
        return pageBm;
    }

    /**
     * Original 章节从0开始
     */
    @Override
    public final BaseChapter getChapter(int chapterIndex) {
        List<OriginalChapter> chapters = book.getChapters();
        // Out-of-range indexes, including negative ones, return null instead of throwing.
        return chapterIndex >= 0 && chapterIndex < chapters.size() ? chapters.get(chapterIndex) :
                null;
    }

    @Override
    public final synchronized IndexRange getIndexRange
            (BaseChapter chapter, int pageIndexInChapter) {
        nDRWrap.EPageIndex pageIndex = createPageIndex(chapter.getChapterPath(),
                pageIndexInChapter);
        IndexRange pageRange = getPageIndexRange(pageIndex);
        return pageRange;
    }

    @Override
    public final String getPageText(BaseChapter chapter, int startIndex, int endIndex) {
        nDRWrap.EPageIndex pageIndex = createPageIndex(chapter.getChapterPath(), -1);
        String pageText = nativeWrap.getText(pageIndex, startIndex, endIndex);
        return pageText;
    }

    private synchronized IndexRange getPageIndexRange(nDRWrap.EPageIndex nDRPageIndex) {
        // The engine returns a two-element array holding the start and end element indexes of the
        // page.
        int[] pageRange = nativeWrap.getPageStartAndEndIndex(nDRPageIndex);
        IndexRange indexRange = new IndexRange(pageRange[0], pageRange[1]);
        return indexRange;
    }

    private synchronized int getPageByIndex(String chapterPath, int index) {
        return nativeWrap.getPageByIndex(chapterPath, index);
    }

    /**
     * Callers pass one-based page numbers; the engine expects zero-based, e.g. page 1 becomes 0. A
     * caller passing -1 stores -2.
     */
    private static nDRWrap.EPageIndex createPageIndex(String chapterPath, int
            pageIndexInChapter) {
        nDRWrap.EPageIndex nDRPageIndex = new nDRWrap.EPageIndex();
        nDRPageIndex.htmlPath = chapterPath;
        nDRPageIndex.pageIndexInChapter = pageIndexInChapter - 1;
        return nDRPageIndex;
    }

    public static IChapterLoader getChapterLoader() {
        return chapterLoader;
    }

    @Override
    public final synchronized void drawPage(BaseChapter chapter, final int pageIndexInChapter, IDrawPageListener
            listener) {
        // The listener is held in a shared field, so each call replaces it and tasks already
        // queued report to the most recent listener.
        this.drawPageListener = listener;
        OriginalChapter originalChapter = (OriginalChapter) chapter;

        // Uncached chapters are not drawn and the listener receives no callback; the caller must
        // load the chapter first.
        if (BookFileUtil.isChapterCached(book.getMediaId(), originalChapter.getId())) {
            DrawPageTask task = new DrawPageTask(originalChapter, pageIndexInChapter);
            taskManager.addTask(task);
        }

    }


    IDrawPageListener drawPageListener;

    /**
     * Decides whether to buy or just download the chapter; both paths report back through handler.
     * Example: a chapter with getIsFree() of 0, autoBuy false, reader auto-buy on, prestrain
     * switch on and dChapterIndex Next is bought; the same call with Previous is only downloaded.
     */
    private void requestChapterDownload(BaseChapter chapter, boolean autoBuy,
                                        DChapterIndex dChapterIndex) {
        logInfo("proceedDownloadChapter,chapterId=" + chapter.getId() + "buy:" + autoBuy);

        // When autoBuy is set the chapter is bought on both branches; the branches differ only
        // when autoBuy is false.
        if (chapter.getIsFree() == 1) {
            if (autoBuy) {
                chapterLoader.buyChapter(book.getMediaId(), chapter.getId(), handler);
            } else {
                chapterLoader.downloadMedia(book.getMediaId(), chapter.getId(), handler);
            }
        } else {
            if (autoBuy) {
                chapterLoader.buyChapter(book.getMediaId(), chapter.getId(), handler);
            } else {
                // Automatic buying without an explicit request needs both the reader's auto-buy
                // setting and the prestrain switch to be on.
                if (ReadInfo.getInstance().isAutoBuy()&&OriginalConfigManager.getInstance().isPrestrainSwitchOn()) {
                    if (dChapterIndex == DChapterIndex.Current || dChapterIndex == DChapterIndex.Next) {
                        chapterLoader.buyChapter(book.getMediaId(), chapter.getId(), handler);
                    } else {
                        chapterLoader.downloadMedia(book.getMediaId(), chapter.getId(), handler);
                    }
                } else {
                    chapterLoader.downloadMedia(book.getMediaId(), chapter.getId(), handler);
                }
            }
        }
    }

	@Override
	public final synchronized void loadChapter(BaseChapter chapter, final ILoadChapterListener
            iLoadChapterListener,boolean autoBuy,DChapterIndex dChapterIndex) {
        // A null chapter is ignored and the listener is never called.
        if(chapter != null){
            logInfo(book.getMediaId() + "," + chapter.getId());
            // A cached chapter skips the network and goes straight to a page-count task.
            if (BookFileUtil.isChapterCached(book.getMediaId(), chapter.getId())) {
                LoadChapterTask task = new LoadChapterTask(chapter.getId(), iLoadChapterListener);
                taskManager.addTask(task);
            } else {


                // Repeated requests for the same chapter share one wait list, but each call still
                // issues its own download or buy request below.
                if (chapterListeners.containsKey(chapter.getId())) {
                    ArrayList<ILoadChapterListener> listeners = chapterListeners.get(chapter.getId());
                    listeners.add(iLoadChapterListener);
                } else {
                    ArrayList<ILoadChapterListener> listeners = new ArrayList<ILoadChapterListener>();
                    listeners.add(iLoadChapterListener);
                    chapterListeners.put(chapter.getId(), listeners);
                }

                requestChapterDownload(chapter, autoBuy,dChapterIndex);
            }
        }

    }


    @Override
    public final synchronized void gotoPage(GoToParams goToParams, IGotoPageListener iGotoPageListener) {
        // An uncached chapter only triggers a download; iGotoPageListener is not stored or called
        // on that path, so the caller must retry the goto after loading.
        if (BookFileUtil.isChapterCached(book.getMediaId(), goToParams.getChapter().getId())) {
            GotoPageTask task = new GotoPageTask(goToParams, iGotoPageListener);
            taskManager.addTask(task);
        } else {
            requestChapterDownload(goToParams.getChapter(),false,DChapterIndex.Current);
        }
    }

    @Override
    public final synchronized void getChapterList(IGetChapterListListener listener, int volumeIndex) {
        ChapterListModel.getInstance().loadChapters(book.getMediaId(), listener, volumeIndex);
    }

    @Override
    public final boolean isChapterReady(BaseChapter chapter) {
        boolean cached = false;
        if (chapter != null) {
            String chapterPath = chapter.getChapterPath();
            if (!TextUtils.isEmpty(chapterPath)) {
                // Readiness means the engine already holds layout info for this path, not merely
                // that the file exists; an empty or missing path reports false.
                cached = nativeWrap.isInPageInfoCache(chapterPath);
                logInfo(" native isInPageInfoCache " + chapterPath + ", is = " + cached);
            }
        }
        return cached;
    }

    @Override
    public final Rect[] getPageRects(BaseChapter chapter, int pageIndexInChapter, int startIndex, int endIndex) {
        nDRWrap.EPageIndex mNDRIndexPage = createPageIndex(chapter.getChapterPath(), pageIndexInChapter);
        Rect[] rects = NativeStructConvert.toRects(nativeWrap.getSelectedRectsByIndex(mNDRIndexPage, startIndex, endIndex));
        return rects;
    }

    @Override
    public final Rect[] getSelectionRects(BaseChapter chapter, int pageIndexInChapter, Point
            startPoint, Point endPoint) {
        nDRWrap.EPageIndex mNDRIndexPage = createPageIndex(chapter.getChapterPath(), pageIndexInChapter);

        BaseJniWarp.EPoint nStart = NativeStructConvert.toEPoint(startPoint);
        BaseJniWarp.EPoint nEnd = NativeStructConvert.toEPoint(endPoint);

        // Equal start and end points are treated as a tap and select the word under that point;
        // otherwise the range between the two points is selected.
        Rect[] rects = NativeStructConvert.toRects(nStart.equals(nEnd) ? nativeWrap.getWordRectsByPoint(mNDRIndexPage, nStart) : nativeWrap.getSelectedRectsByPoint(mNDRIndexPage, nStart, nEnd));

        return rects;
    }

    @Override
    public final BaseChapter getChapterById(String id) {
        return findChapterById(id);
    }

    @Override
    public final PageBitmap getPageBitmap(BaseChapter chapter, int pageIndexInChapter) {
        PageBitmap pb = new PageBitmap();

        // Runs on the calling thread, unlike drawPage which queues a task.
        Bitmap bitmap = drawPageBitmap(chapter.getChapterPath(), pageIndexInChapter);

        IndexRange pageRange = getIndexRange(chapter, pageIndexInChapter);
        pb.setBitmap(bitmap);
        pb.setPageRange(pageRange);

        return pb;
    }

    @Override
    public final ClickResult getClickResult(BaseChapter chapter, int pageIndexInChapter, Point point) {
        nDRWrap.EPageIndex nDRPageIndex = createPageIndex(chapter.getChapterPath(),
                pageIndexInChapter);

        BaseJniWarp.EPoint destination = NativeStructConvert.toEPoint(point);
        // The engine reports either an internal goto, which gets its own result type, or a typed
        // result that is mapped below.
        nDRWrap.EResult eResult = nativeWrap.clickEvent(nDRPageIndex, destination);

        ClickResult clickResult = null;

        if (eResult instanceof nDRWrap.EInnerGotoResult) {
            nDRWrap.EInnerGotoResult eInnerGotoResult = (nDRWrap.EInnerGotoResult) eResult;

            ClickResult.InnerGotoClickResult innerGotoClickResult = new ClickResult.InnerGotoClickResult();
            innerGotoClickResult.setClickType(ClickType.Other);
            innerGotoClickResult.setGotoType(ClickResult.InnerGotoType.fromValue(eInnerGotoResult.getGotoType()));
            innerGotoClickResult.setAnchorId(eInnerGotoResult.getAnchorID());
            innerGotoClickResult.setHref(eInnerGotoResult.getHref());
            innerGotoClickResult.setPageIndex(eInnerGotoResult.getPageIndex());

            clickResult = innerGotoClickResult;
        } else {
            ClickType clickType = ClickType.fromValue(eResult.getType());
            clickResult = new ClickResult();
            // A single-pass loop used as a breakable block: the first matching click type wins, in
            // the order image, image with alt, inner label, text, browser link.
            do {
                if (clickType.isImage()) {
                    ClickResult.ImageClickResult imageClickResult = new ClickResult.ImageClickResult();
                    imageClickResult.setUrl(eResult.getStrURL());
                    if (eResult.getImgRect() != null) {
                        // Only the first rectangle converted from the image rect is kept.
                        imageClickResult.setRect(NativeStructConvert.toRects(eResult.getImgRect())[0]);
                    }
                    clickResult = imageClickResult;
                    break;
                }

                if (clickType.isImageWithAlt()) {
                    ClickResult.ImageClickResult imageClickResult = new ClickResult.ImageClickResult();
                    imageClickResult.setUrl(eResult.getStrURL());
                    imageClickResult.setAlt(eResult.getStrAlt());
                    if (eResult.getImgRect() != null) {
                        imageClickResult.setRect(NativeStructConvert.toRects(eResult.getImgRect())[0]);
                    }
                    clickResult = imageClickResult;
                    break;
                }

                if (clickType.isInnerLabel()) {
                    ClickResult.InnerLabelClickResult innerLabelClickResult = new ClickResult.InnerLabelClickResult();
                    innerLabelClickResult.setAlt(eResult.getStrAlt());
                    if (eResult.getImgRect() != null)
                        innerLabelClickResult.setRect(NativeStructConvert.toRects(eResult.getImgRect())[0]);
                    clickResult = innerLabelClickResult;
                    break;
                }

                // Text clicks keep the plain ClickResult created above, typed as text.
                if (clickType.isText()) {
                    break;
                }

                if (clickType.isToBrowser()) {
                    ClickResult.ToBrowserClickResult toBrowserClickResult = new ClickResult.ToBrowserClickResult();
                    toBrowserClickResult.setUrl(eResult.getStrURL());
                    clickResult = toBrowserClickResult;
                } else {
                    // Any type not matched above is downgraded to None.
                    clickType = ClickType.None;
                    clickResult = new ClickResult(clickType);
                }

            } while (false);

            // Overwrites the type on whichever subclass was chosen, so the result always carries
            // the mapped click type.
            clickResult.setClickType(clickType);
        }


        return clickResult;
    }


    @Override
    public final boolean isChapterAvailable(BaseChapter chapter) {
        // True only for the chapter at list index 0; a chapter not in the list gives -1 and is
        // false.
        return book.getChapters().indexOf(chapter) == 0;
    }

    @Override
    public final int[] getSelectionIndexes(BaseChapter chapter, int pageIndexInChapter, Point startPoint, Point endPoint) {
        nDRWrap.EPageIndex pageIndex = createPageIndex(chapter.getChapterPath(), pageIndexInChapter);
        BaseJniWarp.EPoint nStart = NativeStructConvert.toEPoint(startPoint);
        BaseJniWarp.EPoint nEnd = NativeStructConvert.toEPoint(endPoint);

        // Returns the engine's element indexes for the range between the two points.
        return nativeWrap.getSelectedStartAndEndIndex(pageIndex, nStart, nEnd);
    }


    public final int getPageIndexInHtml(BaseChapter chapter, int pageIndexInChapter) {
        // The engine returns a zero-based page, so one is added; results of zero or below are
        // clamped to page 1, e.g. -1 becomes 0 and then 1, while 4 becomes 5.
        int pageByIndex = getPageByIndex(chapter.getChapterPath(), pageIndexInChapter) + 1;
        if (pageByIndex <= 0) {
            logInfo(" getPageIndexInHtml pageByIndex = " + pageByIndex);
        }
        return pageByIndex <= 0 ? 1 : pageByIndex;
    }

    @Override
    public final boolean isLastChapter(BaseChapter chapter) {
        // For an empty chapter list this compares indexOf's -1 with size minus one, which is also
        // -1.
        return book.getChapters().indexOf(chapter) == book.getChapters().size() - 1;
    }

    /**
     * Original 取第一章节
     */
    @Override
    public final BaseChapter getCurrentChapter() {
        // Always the first chapter in the list, or null when there are none.
        return book.getChapters().size() > 0 ? book.getChapters().get(0) : null;
    }

    /**
     * The chapter list is walked backwards: the next chapter is at the lower index, and index 0
     * has none.
     */
    @Override
    public final BaseChapter getNextChapter(BaseChapter chapter) {
        if (isChapterAvailable(chapter)) {
            return null;
        }
        int cIndex = book.getChapters().indexOf(chapter);
        // A chapter not in the list gives -1 and falls back to index 0.
        return book.getChapters().get(cIndex > 0 ? cIndex - 1 : 0);
    }

    @Override
    public final BaseChapter getPrevChapter(BaseChapter chapter) {
        // The previous chapter is at the higher index, so the last list entry has none.
        if (isLastChapter(chapter)) {
            return null;
        }
        int cIndex = book.getChapters().indexOf(chapter);
        // A chapter not in the list gives -1 here, so the chapter at index 0 is returned.
        return book.getChapters().get(cIndex + 1);
    }


    @Override
    public final void destroy() {
        super.destroy();
        // Releases the engine's cached layout data before pending handler messages are dropped.
        nativeWrap.clearData();
        // Removal matches on msg.what, while handleMessage switches on msg.arg1.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
    }

    /**
     * Resolves a goto request on the task thread and delivers a GotoPageResult on the listener
     * thread.
     */
    class GotoPageTask extends BaseTask {
        private GoToParams params;
        private IGotoPageListener listener;

        public GotoPageTask(GoToParams params, IGotoPageListener listener) {
            this.params = params;
            this.listener = listener;
        }

        @Override
        public final Object compute() {
            BaseChapter chapter = params.getChapter();
            // The requested index is mapped through the engine to a one-based page, which is then
            // used both for the page range and as the reported page index.
            int indexInHtml = getPageIndexInHtml(chapter, params.getPageIndex());
            IndexRange pageIndexRange = getIndexRange(chapter, indexInHtml);

            GotoPageResult result = new GotoPageResult(OriginalBookManager.this);
            result.setChapter(params.getChapter());
            result.setPageIndex(indexInHtml);
            result.setIndexRange(pageIndexRange);
            return result;
        }

        @Override
        public final void onResult(Object result) {
            GotoPageResult gotoPageResult = (GotoPageResult) result;
            listener.onGotoPageResult(gotoPageResult);
        }
    }

    /**
     * Computes a chapter's page count through the engine and reports it to one listener.
     */
    class LoadChapterTask extends BaseTask {
        String chapterId;
        ILoadChapterListener listener;

        public LoadChapterTask(String chapterId, ILoadChapterListener listener) {
            this.chapterId = chapterId;
            this.listener = listener;
        }

        @Override
        public final Object compute() {
            // Assumes the id belongs to this book; findChapterById returns null otherwise.
            OriginalChapter chapter = findChapterById(chapterId);
            String chapterPath = chapter.getChapterPath();
            int count = nativeWrap.getPageCountForReader(chapterPath, book.getBookType(), true);
            // A zero or negative count means the file could not be laid out, so it is deleted; the
            // count is still returned and passed to the listener unchanged.
            if (count <= 0) {
                logInfo(" synchnzed getChapterPageCountInner end " + count);
                final File file = new File(chapter.getChapterPath());
                file.delete();
            }
            logInfo("getChapterPageCount : path=" + chapterPath + ",pageCount=" + count);
            return count;
        }

        @Override
        public final void onResult(Object result) {
            Integer pageCount = (Integer) result;
            listener.onChapterLoaded(chapterId, pageCount);
        }
    }

    /**
     * Draws one page of a cached chapter and reports the bitmap with its index range to the shared
     * drawPageListener.
     */
    class DrawPageTask extends BaseTask {
        private OriginalChapter chapter;
        private int pageIndex;

        public DrawPageTask(OriginalChapter chapter, int pageIndex) {
            this.chapter = chapter;
            this.pageIndex = pageIndex;
        }

        @Override
        public final Object compute() {
            // When the chapter has no page count yet, the engine lays it out first; the count is
            // not stored back on the chapter, and an unusable file is deleted before drawing is
            // attempted.
            if (chapter.getPageCount() <= 0) {
                String chapterPath = chapter.getChapterPath();
                int count = nativeWrap.getPageCountForReader(chapterPath, book.getBookType(), true);
                if (count <= 0) {
                    logInfo(" synchnzed getChapterPageCountInner end " + count);
                    final File file = new File(chapter.getChapterPath());
                    file.delete();
                }
                logInfo("getChapterPageCount : path=" + chapterPath + ",pageCount=" + count);
            }

            PageBitmap pb = new PageBitmap();
            Bitmap bitmap = drawPageBitmap(chapter.getChapterPath(), pageIndex);

            // The index range comes from the same one-based page index used for drawing, so the
            // two stay in step.
            IndexRange pageRange = getIndexRange(chapter, pageIndex);
            pb.setBitmap(bitmap);
            pb.setPageRange(pageRange);
            return pb;
        }

        @Override
        public final void onResult(Object result) {
            PageBitmap pageBitmap = (PageBitmap) result;
            // Reads the field at delivery time, so a listener set by a later drawPage call
            // receives this page.
            drawPageListener.onPageDrawn(chapter, pageIndex, pageBitmap);
        }
    }

}
