package com.dangdang.original.reader.manager;

import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.reader.domain.IndexRange;

import java.io.Serializable;

/**
 * The result of gotoPage: chapter, page index and index range. Serializing it also writes
 * bookManager, which fails unless that manager's class is Serializable.
 */
public class BaseBookManager$GotoPageResult implements Serializable
{
    private BaseChapter chapter;

    private int pageIndex;

    private IndexRange indexRange;

    final BaseBookManager bookManager;

    public BaseBookManager$GotoPageResult(BaseBookManager bookManager)
    {
        this.bookManager = bookManager;
    }

    public final BaseChapter getChapter()
    {
        return chapter;
    }

    public final void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }

    public final void setChapter(BaseChapter chapter)
    {
        this.chapter = chapter;
    }

    public final void setIndexRange(IndexRange indexRange)
    {
        this.indexRange = indexRange;
    }

    public final int getPageIndex()
    {
        return pageIndex;
    }

    public final IndexRange getIndexRange()
    {
        return indexRange;
    }

}
