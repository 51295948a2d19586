package com.dangdang.original.reader.manager;

import com.dangdang.original.reader.domain.BuyInfo;

public interface BaseBookManager$ILoadChapterListener
{
    public void onChapterLoaded(String taskId, int requestCode);

    /**
     * Errors come here, with a message and buyInfo.
     */
    public void onChapterLoadError(int requestCode, String error, BuyInfo buyInfo);
}
