/*
 * Holds a list of suggested search words, each pairing a keyword with an int count, as a plain
 * data holder.
 */
package com.dangdang.original.store.domain;

import java.util.List;

/**
 * 搜索联想词列表
 */
public class SearchAssociateListHolder {

    /**
     * Null until setSearchList is called; the getter returns the same list reference it was given.
     */
    private List<SearchAssociate> searchList;

    public List<SearchAssociate> getSearchList() {
        return searchList;
    }

    public void setSearchList(List<SearchAssociate> searchList) {
        this.searchList = searchList;
    }

    /**
     * 一个联想词及其结果数
     */
    public static class SearchAssociate {
        private String keyword;
        private int count;

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
