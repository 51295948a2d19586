/*
 * Identifies a laid-out page by its chapter and its page index within that chapter; getPageKey
 * builds one from a PageWrap. equals compares the chapters with BaseChapter.equals and the page
 * indexes directly. hashCode and toString join the chapter path and the page index, for example
 * "path-4".
 */
package com.dangdang.original.reader.domain;

import com.dangdang.original.common.domain.BaseChapter;

/**
 * 页的key对象，一页的key由（章节路径+页号）构成
 */
public class PageKey {
    private BaseChapter chapter;
    private int pageIndexInChapter;

    public static PageKey getPageKey(PageWrap page) {
        PageKey key = new PageKey();
        key.setChapter(page.getChapter());
        key.setPageIndexInChapter(page.getPageIndexInChapter());
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if (null == o || !(o instanceof PageKey)) {
            return false;
        }
        PageKey key = (PageKey) o;
        return getChapter().equals(key.getChapter()) && getPageIndexInChapter() == key.getPageIndexInChapter();
    }

    public BaseChapter getChapter() {
        return chapter;
    }

    public int getPageIndexInChapter() {
        return pageIndexInChapter;
    }

    @Override
    public int hashCode() {
        // hashCode and toString both call chapter.getChapterPath(). A key must therefore have its
        // chapter set before it is hashed or printed.
        return (chapter.getChapterPath() + "-" + getPageIndexInChapter()).hashCode();
    }

    public void setChapter(BaseChapter chapter) {
        this.chapter = chapter;
    }

    public void setPageIndexInChapter(int pageIndexInChapter) {
        this.pageIndexInChapter = pageIndexInChapter;
    }

    @Override
    public String toString() {
        return chapter.getChapterPath() + "-" + getPageIndexInChapter();
    }

}
