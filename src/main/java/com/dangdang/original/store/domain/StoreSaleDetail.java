/*
 * Extends StoreSale with activity pricing, a download status code and four nested holders for
 * comments, reward users, the author's other books and related books, all stored and returned as
 * given. It redeclares isStore and overrides getIsStore and setIsStore to use that field. On a
 * StoreSaleDetail these accessors therefore read and write the subclass field, and StoreSale's
 * private isStore is not touched by them.
 */
package com.dangdang.original.store.domain;

/**
 * 商品详情实体类，继承自StoreSale
 */
public class StoreSaleDetail extends StoreSale {
    private static final long serialVersionUID = 1L;

    /** 是否已加入收藏 0-否，1-是 */
    private int isStore;
    
    /**
     * A long that defaults to 0 when unset; nothing here compares it with the current time.
     */
    private long activityEndTime; // 活动结束时间
    /**
     * A double that defaults to 0.0, so sums or equality checks on it are subject to binary
     * floating-point rounding.
     */
    private double activityPrice; // 活动价
    private String activityType; // 活动类型
    private StoreBookListHolder authorOtherTwoBooksHolder; // 本商品的作者的其他书籍列表
    private StoreCommentListHolder commentListHolder; // 商品评论列表
    private String downStatusCode; // 下载状态码
    private StoreBookRewardUserListHolder rewardUserListHolder; // 打赏用户列表
    private StoreBookListHolder viewAlsoViewBookListHolder; // 该商品关联阅读列表

    public long getActivityEndTime() {
        return activityEndTime;
    }
    public double getActivityPrice() {
        return activityPrice;
    }
    public String getActivityType() {
        return activityType;
    }
    public StoreBookListHolder getAuthorOtherTwoBooksHolder() {
        return authorOtherTwoBooksHolder;
    }
    public StoreCommentListHolder getCommentListHolder() {
        return commentListHolder;
    }
    public String getDownStatusCode() {
        return downStatusCode;
    }
    /**
     * Reads this class's isStore, not the one declared in StoreSale.
     */
    @Override
    public int getIsStore() {
        return isStore;
    }
    public StoreBookRewardUserListHolder getRewardUserListHolder() {
        return rewardUserListHolder;
    }
    public StoreBookListHolder getViewAlsoViewBookListHolder() {
        return viewAlsoViewBookListHolder;
    }
    public void setActivityEndTime(long activityEndTime) {
        this.activityEndTime = activityEndTime;
    }
    public void setActivityPrice(double activityPrice) {
        this.activityPrice = activityPrice;
    }
    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }
    public void setAuthorOtherTwoBooksHolder(StoreBookListHolder authorOtherTwoBooksHolder) {
        this.authorOtherTwoBooksHolder = authorOtherTwoBooksHolder;
    }
    public void setCommentListHolder(StoreCommentListHolder commentListHolder) {
        this.commentListHolder = commentListHolder;
    }
    public void setDownStatusCode(String downStatusCode) {
        this.downStatusCode = downStatusCode;
    }
    /**
     * Writes only this class's isStore. Since getIsStore is overridden too, reads and writes on
     * this object stay consistent with each other.
     */
    @Override
    public void setIsStore(int isStore) {
        this.isStore = isStore;
    }
    public void setRewardUserListHolder(StoreBookRewardUserListHolder rewardUserListHolder) {
        this.rewardUserListHolder = rewardUserListHolder;
    }
    public void setViewAlsoViewBookListHolder(StoreBookListHolder viewAlsoViewBookListHolder) {
        this.viewAlsoViewBookListHolder = viewAlsoViewBookListHolder;
    }
    
}
