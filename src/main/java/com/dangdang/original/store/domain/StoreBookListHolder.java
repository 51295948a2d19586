/*
 * Serializable page of store books: a total, the StoreBook list, and a date string plus a long
 * system date. Only getters and setters, and toString for debugging.
 */
package com.dangdang.original.store.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 商城书籍信息列表
 */
public class StoreBookListHolder implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Set on its own, separately from mediaList, so it can differ from the list's size.
     */
    private int total;
    private List<StoreBook> mediaList;
    private String currentDate;
    /**
     * A long here, while currentDate is a String; other holders keep systemDate as a String.
     */
    private long systemDate;

    public String getCurrentDate() {
        return currentDate;
    }

    public List<StoreBook> getMediaList() {
        return mediaList;
    }

    public long getSystemDate() {
        return systemDate;
    }

    public int getTotal() {
        return total;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public void setMediaList(List<StoreBook> mediaList) {
        this.mediaList = mediaList;
    }

    public void setSystemDate(long systemDate) {
        this.systemDate = systemDate;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "StoreBookListHolder [total=" + total + ", mediaList=" + mediaList + ", currentDate=" + currentDate + ", systemDate=" + systemDate
                + "]";
    }
}
