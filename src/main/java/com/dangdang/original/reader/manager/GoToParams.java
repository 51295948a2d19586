/*
 * Serializable request for BaseBookManager.gotoPage: the target chapter and page index plus
 * animation and forced-reload flags, filled through the setters before the call.
 */
package com.dangdang.original.reader.manager;

import com.dangdang.original.common.domain.BaseChapter;

import java.io.Serializable;

public class GoToParams implements Serializable
{
    private boolean animated;

    private boolean forceReload;

    /**
     * Defaults to 1 when no page is set, while animated and forceReload default to false.
     */
    private int pageIndex = 1;

    private BaseChapter chapter;

    public final void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }

    public final void setChapter(BaseChapter chapter)
    {
        this.chapter = chapter;
    }

    public final void setAnimated(boolean animated)
    {
        this.animated = animated;
    }

    public final boolean isAnimated()
    {
        return animated;
    }

    public final void setForceReload(boolean forceReload)
    {
        this.forceReload = forceReload;
    }

    public final boolean isForceReload()
    {
        return forceReload;
    }

    public final BaseChapter getChapter()
    {
        return chapter;
    }

    public final int getPageIndex()
    {
        return pageIndex;
    }

}
