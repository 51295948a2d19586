/*
 * Adds a column code, a column end time string and an int item count to the inherited sale list
 * fields.
 */
package com.dangdang.original.store.domain;

/**
 * 书店Holder类-栏目页返回的商品列表holder
 */
public class StoreSaleColumnListHolder extends StoreSaleBaseListHolder{
    /**
     * 栏目样式编号
     */
    private String columnCode;
    /**
     * 栏目结束时间
     */
    private String columnEndTime;
    /**
     * 列表item 个数
     */
    private int count;

    public String getColumnCode() {
        return columnCode;
    }

    public String getColumnEndTime() {
        return columnEndTime;
    }

    /**
     * count is separate from the inherited total and from getSaleList().size(), and nothing here
     * keeps them equal.
     */
    public int getCount() {
        return count;
    }

    public void setColumnCode(String columnCode) {
        this.columnCode = columnCode;
    }

    public void setColumnEndTime(String columnEndTime) {
        this.columnEndTime = columnEndTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
