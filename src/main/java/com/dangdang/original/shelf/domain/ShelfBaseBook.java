/*
 * Plain data holder for a book's ids, title, cover, description, author pen name, categories,
 * finished flag and last index order, each exposed through its own getter and setter so it can be
 * filled by property name. Nothing is checked or derived here: the strings stay null and the ints
 * stay 0 until set, and ShelfBook extends this class with shelf and download state.
 */
package com.dangdang.original.shelf.domain;

/**
 * The book fields that come from the server or the preset book list (fastjson bean).
 */
public class ShelfBaseBook {
    private String mediaId;
    private String saleId;
    private String title;
    private String coverPic;
    private String descs;
    private String authorPenname;
    private String categorys;
    /** 0 = serial (not finished), anything else = finished work */
    private int isFull;
    private int lastIndexOrder;

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getSaleId() {
        return saleId;
    }

    public void setSaleId(String saleId) {
        this.saleId = saleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public void setCoverPic(String coverPic) {
        this.coverPic = coverPic;
    }

    public String getDescs() {
        return descs;
    }

    public void setDescs(String descs) {
        this.descs = descs;
    }

    public String getAuthorPenname() {
        return authorPenname;
    }

    public void setAuthorPenname(String authorPenname) {
        this.authorPenname = authorPenname;
    }

    public String getCategorys() {
        return categorys;
    }

    public void setCategorys(String categorys) {
        this.categorys = categorys;
    }

    /**
     * ShelfBook.BookType.valueOf turns this value into a book type; for example 0 gives
     * BOOK_TYPE_IS_FULL_NO and 2 gives BOOK_TYPE_IS_FULL_YES.
     */
    public int getIsFull() {
        return isFull;
    }

    public void setIsFull(int isFull) {
        this.isFull = isFull;
    }

    public int getLastIndexOrder() {
        return lastIndexOrder;
    }

    public void setLastIndexOrder(int lastIndexOrder) {
        this.lastIndexOrder = lastIndexOrder;
    }
}
