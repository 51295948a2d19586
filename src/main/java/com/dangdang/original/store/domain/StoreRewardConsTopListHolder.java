/*
 * Holds a ranked list of StoreRewardConsTopListUser entries together with a list total and two
 * time strings. Each entry pairs an item (media id, sale id, cover picture, media name) with a
 * user (custId, username, image URL) and a long showCons value. Both classes are Serializable and
 * only store and return what their setters receive. Nothing here sorts the list, so entry order is
 * the order of the list that was set.
 */
package com.dangdang.original.store.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 打赏贡献榜接口
 */
public class StoreRewardConsTopListHolder implements Serializable {

    private static final long serialVersionUID = 1L;
    private String currentDate;
    private String systemDate;
    /**
     * consRankListTotal is an independent int and may differ from consRankList.size(). It stays 0
     * until set.
     */
    private int consRankListTotal;
    /**
     * null until set. The getter hands back the stored reference, not a copy.
     */
    private List<StoreRewardConsTopListUser> consRankList;

    public List<StoreRewardConsTopListUser> getConsRankList() {
        return consRankList;
    }

    public int getConsRankListTotal() {
        return consRankListTotal;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public String getSystemDate() {
        return systemDate;
    }

    public void setConsRankList(List<StoreRewardConsTopListUser> consRankList) {
        this.consRankList = consRankList;
    }

    public void setConsRankListTotal(int consRankListTotal) {
        this.consRankListTotal = consRankListTotal;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public void setSystemDate(String systemDate) {
        this.systemDate = systemDate;
    }


    /**
     * Static and Serializable, so entries can be built without a holder instance and serialized
     * inside one.
     */
    public static class StoreRewardConsTopListUser implements Serializable

    {

        private static final long serialVersionUID = 1L;
        private String mediaId;
        private String saleId;
        private String coverPic;
        private String mediaName;
        /**
         * showCons is the only numeric field. As a long it holds values above Integer.MAX_VALUE,
         * and it is 0 when never set.
         */
        private long showCons;

        private String userImgUrl;
        private String username;
        private String custId;

        public String getCoverPic() {
            return coverPic;
        }

        public String getCustId() {
            return custId;
        }

        public String getMediaId() {
            return mediaId;
        }

        public String getMediaName() {
            return mediaName;
        }

        public String getSaleId() {
            return saleId;
        }

        public long getShowCons() {
            return showCons;
        }

        public String getUserImgUrl() {
            return userImgUrl;
        }

        public String getUsername() {
            return username;
        }

        public void setCoverPic(String coverPic) {
            this.coverPic = coverPic;
        }

        public void setCustId(String custId) {
            this.custId = custId;
        }

        public void setMediaId(String mediaId) {
            this.mediaId = mediaId;
        }

        public void setMediaName(String mediaName) {
            this.mediaName = mediaName;
        }

        public void setSaleId(String saleId) {
            this.saleId = saleId;
        }

        public void setShowCons(long showCons) {
            this.showCons = showCons;
        }

        public void setUserImgUrl(String userImgUrl) {
            this.userImgUrl = userImgUrl;
        }

        public void setUsername(String username) {
            this.username = username;
        }

    }
}
