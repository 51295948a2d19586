package com.dangdang.original.reader.domain;

import com.dangdang.original.common.domain.BaseChapter;

/**
 * Describes the page a page slot shows: its chapter and its 1-based index there.
 */
public class PageWrap {
    public BaseChapter chapter;
    public int chapterPageCount;
    public String headerName;
    public int pageIndexInChapter;
    public boolean prevChapter;
    public boolean nextChapter;
    public boolean isCache;
    public boolean isLastPage;

    public BaseChapter getChapter() {
        return chapter;
    }

    public int getPageIndexInChapter() {
        return pageIndexInChapter;
    }

    public String getHeaderName() {
        return headerName;
    }
}
