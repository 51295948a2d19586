/*
 * Holds the account balances and the list of activity entries returned for buying monthly tickets,
 * as a plain mutable holder.
 */
package com.dangdang.original.reader.domain;

import java.util.List;

/**
 * 购买Buy月票接口的返回信息
 */
public class BuyMonthlyShowVo {

    private int mainBalance;//主账户余额
    private int subBalance;//子账户余额

    private List<BuyMonthActivityInfo> activityInfos;
    
    /**
     * Returns the stored list itself, or null if it was never set, so a caller's changes to it
     * show in this object.
     */
    public List<BuyMonthActivityInfo> getActivityInfos() {
        return activityInfos;
    }
    public int getMainBalance() {
        return mainBalance;
    }
    public int getSubBalance() {
        return subBalance;
    }
    public void setActivityInfos(List<BuyMonthActivityInfo> activityInfos) {
        this.activityInfos = activityInfos;
    }
    public void setMainBalance(int mainBalance) {
        this.mainBalance = mainBalance;
    }
    public void setSubBalance(int subBalance) {
        this.subBalance = subBalance;
    }
}
