/*
 * Carries one page of search results plus the total result count. Each SearchResult holds the sale
 * and media ids, display text, cover, category, an int full flag and a boolean shelf flag, all set
 * only through plain setters.
 */
package com.dangdang.original.store.domain;

import java.util.List;

/**
 * 搜索结果列表
 */
public class StoreSearchListHolder {

    /** 结果总数 */
    private int totalCount;
    /** 本页结果 */
    private List<SearchResult> searchList;

    /**
     * 0 until set; nothing here ties it to the size of searchList.
     */
    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Returns the stored reference itself, which is null until setSearchList runs.
     */
    public List<SearchResult> getSearchList() {
        return searchList;
    }

    public void setSearchList(List<SearchResult> searchList) {
        this.searchList = searchList;
    }

    /**
     * 一条搜索结果
     */
    public static class SearchResult {
        private String saleId;
        private String mediaId;
        private String title;
        private String author;
        private String description;
        private String mediaPic;
        private String category;
        /**
         * Kept as an int rather than a boolean; the setter stores any value without a range check.
         */
        private int isFull;
        /** 是否已在书架上（客户端标记） */
        private boolean bookOnShelf;

        public String getSaleId() {
            return saleId;
        }

        public void setSaleId(String saleId) {
            this.saleId = saleId;
        }

        public String getMediaId() {
            return mediaId;
        }

        public void setMediaId(String mediaId) {
            this.mediaId = mediaId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getMediaPic() {
            return mediaPic;
        }

        public void setMediaPic(String mediaPic) {
            this.mediaPic = mediaPic;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public int getIsFull() {
            return isFull;
        }

        public void setIsFull(int isFull) {
            this.isFull = isFull;
        }

        /**
         * false for each new result until setBookOnShelf is called; nothing in this class fills
         * it.
         */
        public boolean isBookOnShelf() {
            return bookOnShelf;
        }

        public void setBookOnShelf(boolean bookOnShelf) {
            this.bookOnShelf = bookOnShelf;
        }
    }
}
