/*
 * Holds one monthly plan as a plain bean: each getter returns what its setter stored, and the
 * class computes nothing from the values.
 */
package com.dangdang.original.reader.domain;

/**
 * One monthly plan offered by getBuyMonthlyShowVo. Prices are in reading coins; the discount is in
 * tenths, 10 meaning full price.
 */
public class BuyMonthActivityInfo {
    private String activityId;
    private String activityName;
    private int monthlyBuyDays;
    private int monthlyPaymentPrice;
    /**
     * By the tenths rule, a discount of 8 on an original price of 100 goes with a price of 80; the
     * three values are kept side by side, and this class does not derive one from the others.
     */
    private int monthlyPaymentOriginalPrice;
    private int monthlyPaymentDiscount;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public int getMonthlyBuyDays() {
        return monthlyBuyDays;
    }

    public void setMonthlyBuyDays(int monthlyBuyDays) {
        this.monthlyBuyDays = monthlyBuyDays;
    }

    public int getMonthlyPaymentPrice() {
        return monthlyPaymentPrice;
    }

    public void setMonthlyPaymentPrice(int monthlyPaymentPrice) {
        this.monthlyPaymentPrice = monthlyPaymentPrice;
    }

    public int getMonthlyPaymentOriginalPrice() {
        return monthlyPaymentOriginalPrice;
    }

    public void setMonthlyPaymentOriginalPrice(int monthlyPaymentOriginalPrice) {
        this.monthlyPaymentOriginalPrice = monthlyPaymentOriginalPrice;
    }

    public int getMonthlyPaymentDiscount() {
        return monthlyPaymentDiscount;
    }

    public void setMonthlyPaymentDiscount(int monthlyPaymentDiscount) {
        this.monthlyPaymentDiscount = monthlyPaymentDiscount;
    }
}
