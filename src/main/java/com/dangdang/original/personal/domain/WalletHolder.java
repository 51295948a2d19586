/*
 * Bundles one page of Wallet records with two millisecond date values as a serializable bean with
 * no logic; getters hand back the stored references.
 */
package com.dangdang.original.personal.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 我的银铃铛
 * 
 */
public class WalletHolder implements Serializable {

    /**
     * A fixed ID keeps serialized holders readable across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private long currentDate;

    private List<Wallet> result;

    private long systemDate;

    public long getCurrentDate() {
        return currentDate;
    }

    /**
     * 返回当前页列表
     * 
     * @return result
     */
    public List<Wallet> getResult() {
        // Returns the list itself, not a copy, so edits through it change this holder; it is null
        // until setResult is called.
        return result;
    }

    public long getSystemDate() {
        return systemDate;
    }

    /**
     * 设置当前操作日期毫秒值
     * 
     * @param currentDate
     */
    public void setCurrentDate(long currentDate) {
        this.currentDate = currentDate;
    }

    /**
     * 设置当前页列表
     * 
     * @param result
     */
    public void setResult(List<Wallet> result) {
        this.result = result;
    }

    /**
     * 设置当前操作日期毫秒值
     * 
     * @param systemDate
     */
    public void setSystemDate(long systemDate) {
        this.systemDate = systemDate;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The list part uses List.toString, which calls Wallet.toString for each entry.
        return "WalletHolder{" +
                "result=" + result +
                ", currentDate=" + currentDate +
                ", systemDate=" + systemDate +
                '}';
    }
}
