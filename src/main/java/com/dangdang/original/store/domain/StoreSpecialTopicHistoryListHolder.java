/*
 * Holds a page of past topics with the overall topic count. Each SpecialTopic has an id, a title
 * and a picture path, stored as given by its setters.
 */
package com.dangdang.original.store.domain;

import java.util.List;

/**
 * 历史专题列表
 */
public class StoreSpecialTopicHistoryListHolder {

    /** 专题总数 */
    private int total;
    /**
     * Null until set; the setter keeps the very list it is handed, and getTotal is a separate
     * count.
     */
    private List<SpecialTopic> specialTopicList;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<SpecialTopic> getSpecialTopicList() {
        return specialTopicList;
    }

    public void setSpecialTopicList(List<SpecialTopic> specialTopicList) {
        this.specialTopicList = specialTopicList;
    }

    /**
     * 一个专题
     */
    public static class SpecialTopic {
        private String id;
        private String title;
        /** 专题图片 */
        private String picPath;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPicPath() {
            return picPath;
        }

        public void setPicPath(String picPath) {
            this.picPath = picPath;
        }
    }
}
