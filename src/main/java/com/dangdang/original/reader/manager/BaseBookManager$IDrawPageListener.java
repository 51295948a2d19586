package com.dangdang.original.reader.manager;

import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.reader.domain.PageBitmap;

public interface BaseBookManager$IDrawPageListener
{
    /**
     * Receives the rendered page for the given chapter and offset.
     */
    public void onPageDrawn(BaseChapter chapter, int chapterOffset, PageBitmap pageBitmap);
}
