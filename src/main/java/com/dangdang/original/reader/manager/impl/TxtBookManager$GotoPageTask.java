package com.dangdang.original.reader.manager.impl;

import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.reader.domain.IndexRange;
import com.dangdang.original.reader.manager.BaseBookManager;
import com.dangdang.original.reader.manager.GoToParams;
import com.dangdang.zframework.task.BaseTask;

/**
 * Turns the index in params into a 1-based page (clamped to at least 1) and computes that page's
 * index range.
 */
class TxtBookManager$GotoPageTask extends BaseTask {
    final TxtBookManager manager;
    private GoToParams params;
    private BaseBookManager.IGotoPageListener listener;

    public TxtBookManager$GotoPageTask(TxtBookManager aTxtBookManager, GoToParams goToParams, BaseBookManager.IGotoPageListener iGotoPageListener) {
        super();
        this.manager = aTxtBookManager;
        this.params = goToParams;
        this.listener = iGotoPageListener;
    }

    @Override
    public final Object compute() {
        BaseChapter chapter = this.params.getChapter();
        // The page index from params is an index within the chapter, not a page number.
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
