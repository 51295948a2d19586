/*
 * Serializable page of store books that also carries one author's details. It has the same list
 * fields as StoreBookListHolder plus a nested AuthorInfo. Only getters and setters.
 */
package com.dangdang.original.store.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 商城书籍信息列表和作者信息
 */
public class StoreBookListWithAuthorInfoHolder implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Serializable author record with id, pen name, head picture and introduction, all stored as
     * strings with no checks.
     */
    public static class AuthorInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private String authorId;
        private String authorPenname;
        private String headPic;     // 作者头像
        private String introduction;

        public String getAuthorId() {
            return authorId;
        }

        public String getAuthorPenname() {
            return authorPenname;
        }

        public String getHeadPic() {
            return headPic;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setAuthorId(String authorId) {
            this.authorId = authorId;
        }

        public void setAuthorPenname(String authorPenname) {
            this.authorPenname = authorPenname;
        }

        public void setHeadPic(String headPic) {
            this.headPic = headPic;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }
    }

    /**
     * Set on its own, not taken from mediaList's size, so the two can differ.
     */
    private int total;
    private List<StoreBook> mediaList;
    private String currentDate;
    private long systemDate;
    /**
     * Stays null until setAuthor is called, so callers should check it before reading its fields.
     */
    private AuthorInfo author;

    public AuthorInfo getAuthor() {
        return author;
    }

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

    public void setAuthor(AuthorInfo author) {
        this.author = author;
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

    /**
     * Debug text built from total, mediaList, currentDate and systemDate; the list is printed
     * through each StoreBook's toString.
     */
    @Override
    public String toString() {
        return "StoreBookListWithAuthorInfoHolder [total=" + total + ", mediaList=" + mediaList + ", currentDate=" + currentDate + ", systemDate="
                + systemDate + "]";
    }
}
