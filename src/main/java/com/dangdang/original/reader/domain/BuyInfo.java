/*
 * Carries the data for buying a chapter: the chapter and book ids, the chapter price and word
 * count, and the main and sub account balances. It also holds an optional bundle sale with its
 * price, a whole-book purchase flag and the book's total word count. It is a plain mutable holder
 * with no checks, and toString prints every field for logging.
 */
package com.dangdang.original.reader.domain;

/**
 * 购买信息
 */
public class BuyInfo {

    /**
     * 章节id
     */
    private String chapterId;
    /**
     * 章节价格
     */
    private int chapterPrice;
    /**
     * 章节的名称
     */
    private String chapterTitle;
    /**
     * 书籍id
     */
    private String mediaId;
    /**
     * 字数
     */
    private int wordCnt;
    /**
     * 主账户余额
     */
    private int mainBalance;
    /**
     * 子账户余额
     */
    private int subBalance;
    /**
     * 打包销售ID
     */
    private String saleId;
    /**
     * 打包销售名称
     */
    private String saleName;

    /**
     * 打包售卖价格
     */
    private int salePrice;
    
    /**
     * 是否支持全本购买
     */
    private int isSupportFullBuy;
    
    /**
     * Held as a long, unlike the int chapter count wordCnt, so a whole-book total is not limited
     * to the int range.
     */
    private long mediaWordCnt;//图书字数 
    
    public String getChapterId() {
        return chapterId;
    }
    public int getChapterPrice() {
        return chapterPrice;
    }
    public String getChapterTitle() {
        return chapterTitle;
    }
   
    /**
     * Stored and returned as an int flag rather than a boolean, with no range check.
     */
    public int getIsSupportFullBuy() {
        return isSupportFullBuy;
    }
    /**
     * Neither balance is combined with the other or compared to any price here; each getter
     * returns its field as set.
     */
    public int getMainBalance() {
        return mainBalance;
    }
    public String getMediaId() {
        return mediaId;
    }
    
    public long getMediaWordCnt() {
		return mediaWordCnt;
	}
	public String getSaleId() {
        return saleId;
    }
    public String getSaleName() {
        return saleName;
    }
    /**
     * The bundle fields saleId, saleName and salePrice stay null or 0 until their setters are
     * called.
     */
    public int getSalePrice() {
        return salePrice;
    }
    public int getSubBalance() {
        return subBalance;
    }
    public int getWordCnt() {
        return wordCnt;
    }
    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }
    public void setChapterPrice(int chapterPrice) {
        this.chapterPrice = chapterPrice;
    }
    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }
    
    public void setIsSupportFullBuy(int isSupportFullBuy) {
        this.isSupportFullBuy = isSupportFullBuy;
    }
	public void setMainBalance(int mainBalance) {
        this.mainBalance = mainBalance;
    }
    
    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }
    public void setMediaWordCnt(long mediaWordCnt) {
		this.mediaWordCnt = mediaWordCnt;
	}
    
    
    public void setSaleId(String saleId) {
        this.saleId = saleId;
    }
    public void setSaleName(String saleName) {
        this.saleName = saleName;
    }
    public void setSalePrice(int salePrice) {
        this.salePrice = salePrice;
    }
    public void setSubBalance(int subBalance) {
        this.subBalance = subBalance;
    }
    public void setWordCnt(int wordCnt) {
        this.wordCnt = wordCnt;
    }

    @Override
    public String toString() {
        // Lists all twelve fields. String values are wrapped in single quotes, and a null string
        // prints as 'null'.
        return "BuyInfo{" +
                "chapterId='" + chapterId + '\'' +
                ", chapterPrice=" + chapterPrice +
                ", chapterTitle='" + chapterTitle + '\'' +
                ", mediaId='" + mediaId + '\'' +
                ", wordCnt=" + wordCnt +
                ", mainBalance=" + mainBalance +
                ", subBalance=" + subBalance +
                ", saleId='" + saleId + '\'' +
                ", saleName='" + saleName + '\'' +
                ", salePrice=" + salePrice +
                ", isSupportFullBuy=" + isSupportFullBuy +
                ", mediaWordCnt=" + mediaWordCnt +
                '}';
    }
}
