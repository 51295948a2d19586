package com.dangdang.original.reader.manager.impl;

import com.dangdang.original.reader.domain.TxtChapter;
import com.dangdang.original.reader.manager.BookStructConvert;
import com.dangdang.reader.dread.jni.ChapterListHandle;
import com.dangdang.zframework.task.BaseTask;

import java.util.List;

/**
 * Uses the book's existing chapter list first, then the cached structure, and only then a native
 * parse. The result is the native status, or 0 when no parse ran.
 */
class TxtBookManager$ParseChapterListTask extends BaseTask {
    final TxtBookManager manager;

    private TxtBookManager$ParseChapterListTask(TxtBookManager aTxtBookManager) {
        super();
        this.manager = aTxtBookManager;
    }

    /**
     * The byte argument is ignored and only selects this constructor.
     */
    TxtBookManager$ParseChapterListTask(TxtBookManager aTxtBookManager, byte b) {
        this(aTxtBookManager);
    }

    @Override
    public final Object compute() {
        int i = 0;
        if (!this.manager.txtBook.hasChapterList()) {
            boolean restored = TxtBookManager.restoreChaptersFromCache(this.manager);
            this.manager.logInfo("result=" + restored + ",ntxtwrap parse");
            // The list is checked again, since it may be set after the first check.
            if (!restored && !this.manager.txtBook.hasChapterList()) {
                // The file is reopened before the native chapter scan.
                this.manager.txtWrap.openFile(this.manager.bookId);
                ChapterListHandle chapterListHandle = new ChapterListHandle();
                i = this.manager.txtWrap.getChapterList(this.manager.bookId, chapterListHandle);
                this.manager.setChapterIndex(i);
                this.manager.logInfo(" buildBookStruct status = " + i);
                List<TxtChapter> chapterList = chapterListHandle.getChapterList();
                // Titles are fixed before saving, so the saved structure holds the numbered
                // titles.
                TxtBookManager.fixUnknownChapterTitles(chapterList);
                this.manager.txtBook.setChapters(chapterListHandle.getChapterList());
                // Saved so a later open can restore it while the file size stays the same.
                BookStructConvert.saveBookStruct(this.manager.txtBook);
            }
        }
        return i;
    }

    @Override
    public final void onResult(Object obj) {
        // Reports whatever list the book holds, including when nothing was parsed; the second
        // argument is always null.
        List<TxtChapter> chapters = this.manager.txtBook.getChapters();
        this.manager.chapterListListener.onChapterListLoaded(chapters.size(), null, chapters);
    }
}
