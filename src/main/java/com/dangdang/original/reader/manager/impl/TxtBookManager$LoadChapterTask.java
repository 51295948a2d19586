package com.dangdang.original.reader.manager.impl;

import com.dangdang.original.reader.domain.TxtChapter;
import com.dangdang.original.reader.manager.BaseBookManager;
import com.dangdang.zframework.task.BaseTask;

/**
 * Counts a chapter's pages and renumbers them from 1 to that count.
 */
class TxtBookManager$LoadChapterTask extends BaseTask {
    final TxtBookManager manager;
    TxtChapter chapter;
    BaseBookManager.ILoadChapterListener listener;

    public TxtBookManager$LoadChapterTask(TxtBookManager aTxtBookManager, TxtChapter txtChapter, BaseBookManager.ILoadChapterListener iLoadChapterListener) {
        super();
        this.manager = aTxtBookManager;
        this.chapter = txtChapter;
        this.listener = iLoadChapterListener;
    }

    @Override
    public final Object compute() {
        // The count is taken before reSet, which clears the chapter's page numbers.
        int chapterPageCount = this.manager.getChapterPageCount(this.chapter);
        this.chapter.reSet();
        this.chapter.setStartPageNum(1);
        this.chapter.setEndPageNum(chapterPageCount);
        return Integer.valueOf(chapterPageCount);
    }

    @Override
    public final void onResult(Object obj) {
        this.listener.onChapterLoaded(this.chapter.getId(), ((Integer) obj).intValue());
    }
}
