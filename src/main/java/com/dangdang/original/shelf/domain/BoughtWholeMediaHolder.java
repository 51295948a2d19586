/*
 * Plain bean with one getter and setter per field, so a JSON reply can fill it by property name;
 * mediaIdList stays null until set.
 */
package com.dangdang.original.shelf.domain;

import java.util.List;

/**
 * Reply of getMyBoughtWholeMediaIds (fastjson bean): the whole books the user bought.
 */
public class BoughtWholeMediaHolder {
    private long systemDate;
    private List<String> mediaIdList;

    public long getSystemDate() {
        return systemDate;
    }

    public void setSystemDate(long systemDate) {
        this.systemDate = systemDate;
    }

    public List<String> getMediaIdList() {
        return mediaIdList;
    }

    public void setMediaIdList(List<String> mediaIdList) {
        this.mediaIdList = mediaIdList;
    }
}
