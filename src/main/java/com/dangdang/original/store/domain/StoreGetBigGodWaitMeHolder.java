/*
 * Carries a count, two time strings and a list of BigGodUser records. Each record is a flat set of
 * string fields: author id, pen name, introduction and head picture, plus sale id, media id and
 * cover picture. Both classes are Serializable holders whose setters store what they get and whose
 * getters return it unchanged, with no validation. Neither class overrides toString, equals or
 * hashCode, so they keep Object's identity-based behavior.
 */
package com.dangdang.original.store.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 大神等我书评接口
 */
public class StoreGetBigGodWaitMeHolder implements Serializable {
    private static final long serialVersionUID = 1L;
    private String currentDate;
    private String systemDate;
    /**
     * total is set separately from bigGodList and is never checked against its size.
     */
    private int total;
    /**
     * Starts as null. getBigGodList returns the same list that was set, so changes made through it
     * show up in this holder.
     */
    private List<BigGodUser> bigGodList;


    public List<BigGodUser> getBigGodList() {
        return bigGodList;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public String getSystemDate() {
        return systemDate;
    }

    public int getTotal() {
        return total;
    }

    public void setBigGodList(List<BigGodUser> bigGodList) {
        this.bigGodList = bigGodList;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public void setSystemDate(String systemDate) {
        this.systemDate = systemDate;
    }

    public void setTotal(int total) {
        this.total = total;
    }


    /**
     * Static nested so it can be built on its own. It must stay Serializable for a holder with a
     * non-empty bigGodList to serialize.
     */
    public static class BigGodUser implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * All seven fields are Strings, ids included, so no numeric parsing or range check happens
         * here.
         */
        private String authorId;
        private String saleId;
        private String mediaId;
        private String coverPic;
        private String authorPenname;
        private String authorIntroduction;
        private String authorHeadPic;


        public String getAuthorHeadPic() {
            return authorHeadPic;
        }

        public String getAuthorId() {
            return authorId;
        }

        public String getAuthorIntroduction() {
            return authorIntroduction;
        }

        public String getAuthorPenname() {
            return authorPenname;
        }

        public String getCoverPic() {
            return coverPic;
        }

        public String getMediaId() {
            return mediaId;
        }

        public String getSaleId() {
            return saleId;
        }

        public void setAuthorHeadPic(String authorHeadPic) {
            this.authorHeadPic = authorHeadPic;
        }

        public void setAuthorId(String authorId) {
            this.authorId = authorId;
        }

        public void setAuthorIntroduction(String authorIntroduction) {
            this.authorIntroduction = authorIntroduction;
        }

        public void setAuthorPenname(String authorPenname) {
            this.authorPenname = authorPenname;
        }

        public void setCoverPic(String coverPic) {
            this.coverPic = coverPic;
        }

        public void setMediaId(String mediaId) {
            this.mediaId = mediaId;
        }

        public void setSaleId(String saleId) {
            this.saleId = saleId;
        }

    }
}
