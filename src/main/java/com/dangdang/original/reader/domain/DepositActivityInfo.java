/*
 * Describes one deposit activity: the price, the read coins and bonus read coins it yields, the
 * linked product, and the activity's id, name and type. Every field is set and read through plain
 * accessors with no checks or derived values.
 */
package com.dangdang.original.reader.domain;

/**
 * 存钱得阅读币活动实体
 */
public class DepositActivityInfo {

    private int depositReadPrice;//获得的阅读币数量
    /**
     * Kept separate from depositReadPrice; nothing in this class adds the two into a total.
     */
    private int depositGiftReadPrice;//获得的赠送阅读币数量
    private int depositMoney;//可以兑换的阅读币的价格
    private String relationProductId;//关联商品id
    /**
     * The activity id is an int while the linked product id is a String, so the two cannot be
     * swapped as keys.
     */
    private int activityId;//活动ID
    private String activityName;//活动名称
    private int activityTypeId;//活动类型ID
    
    public int getActivityId() {
        return activityId;
    }
    public String getActivityName() {
        return activityName;
    }
    public int getActivityTypeId() {
        return activityTypeId;
    }
    public int getDepositGiftReadPrice() {
        return depositGiftReadPrice;
    }
    public int getDepositMoney() {
        return depositMoney;
    }
    public int getDepositReadPrice() {
        return depositReadPrice;
    }
    public String getRelationProductId() {
        return relationProductId;
    }
    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }
    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }
    public void setActivityTypeId(int activityTypeId) {
        this.activityTypeId = activityTypeId;
    }
    public void setDepositGiftReadPrice(int depositGiftReadPrice) {
        this.depositGiftReadPrice = depositGiftReadPrice;
    }
    public void setDepositMoney(int depositMoney) {
        this.depositMoney = depositMoney;
    }
    public void setDepositReadPrice(int depositReadPrice) {
        this.depositReadPrice = depositReadPrice;
    }
    public void setRelationProductId(String relationProductId) {
        this.relationProductId = relationProductId;
    }
}
