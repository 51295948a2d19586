/*
 * Base list response shape: two time strings, a total count and a list of StoreSale. Each is held
 * as given behind getters and setters, with no checks.
 */
package com.dangdang.original.store.domain;

import java.util.List;

/**
 * 基本商品列表实体类，是所有商品列表接口的父类
 */
public class StoreSaleBaseListHolder {

    /**系统当前时间*/
    private String currentDate;// "10-21,10:22:11",
    /*当前服务器时间*/
    private String systemDate;
    /** 返回总数*/
    private int total;
    /**书实体商品列表*/
    private List<StoreSale> saleList;
    public String getCurrentDate() {
        return currentDate;
    }
    /**
     * Returns the stored list reference, or null if none was set. Subclasses read their sales
     * through this inherited list.
     */
    public List<StoreSale> getSaleList() {
        return saleList;
    }
    public String getSystemDate() {
        return systemDate;
    }
    /**
     * total is not derived from saleList and can differ from its size.
     */
    public int getTotal() {
        return total;
    }
    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }
    public void setSaleList(List<StoreSale> saleList) {
        this.saleList = saleList;
    }
    public void setSystemDate(String systemDate) {
        this.systemDate = systemDate;
    }
    public void setTotal(int total) {
        this.total = total;
    }

}
