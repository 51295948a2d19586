package com.dangdang.original.reader.manager.impl;

import android.graphics.Bitmap;

import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.reader.domain.IndexRange;
import com.dangdang.original.reader.domain.PageBitmap;
import com.dangdang.original.reader.domain.TxtChapter;
import com.dangdang.zframework.task.BaseTask;

/**
 * Renders one page and its index range. onResult passes them to the manager's drawPageListener.
 */
class TxtBookManager$DrawPageTask extends BaseTask {
    final TxtBookManager manager;
    private TxtChapter chapter;
    private int pageIndex;

    public TxtBookManager$DrawPageTask(TxtBookManager aTxtBookManager, BaseChapter baseChapter, int i) {
        super();
        this.manager = aTxtBookManager;
        this.chapter = ((TxtChapter) baseChapter);
        this.pageIndex = i;
    }

    @Override
    public final Object compute() {
        PageBitmap pageBitmap = new PageBitmap();
        Bitmap bitmap = TxtBookManager.renderPageOf(this.manager, this.chapter, this.pageIndex);
        IndexRange indexRange = this.manager.getIndexRange(this.chapter, this.pageIndex);
        pageBitmap.setBitmap(bitmap);
        pageBitmap.setPageRange(indexRange);
        return pageBitmap;
    }

    @Override
    public final void onResult(Object obj) {
        // The listener is read at result time, so it is the one from the most recent drawPage
        // call.
        this.manager.drawPageListener.onPageDrawn(this.chapter, this.pageIndex, (PageBitmap) obj);
    }
}
