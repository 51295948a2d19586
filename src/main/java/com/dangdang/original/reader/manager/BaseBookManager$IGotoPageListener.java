package com.dangdang.original.reader.manager;

public interface BaseBookManager$IGotoPageListener
{
    /**
     * Receives the chapter, page and range that gotoPage reached.
     */
    public void onGotoPageResult(BaseBookManager$GotoPageResult gotoPageResult);
}
