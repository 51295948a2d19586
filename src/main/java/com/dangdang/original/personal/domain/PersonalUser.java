/*
 * Logged-in user profile extending BaseUser with a session token, identifiers, contact details,
 * balances, first-login gift text, monthly subscription state, sex and a count of lottery draws.
 * All state is set and read through plain accessors; no method computes one field from another, so
 * callers must keep related values such as monthlyPaymentType and monthlyEndTime consistent
 * themselves. toString prints the fields declared here except firstLoginGivingDays and lotTimes,
 * and nothing from BaseUser.
 */
package com.dangdang.original.personal.domain;

import com.dangdang.original.common.domain.BaseUser;

public class PersonalUser extends BaseUser {
    private static final long serialVersionUID = 1L;

    private String token;

    private String displayId;

    private String userId;

    private String nickname;

    private String email;

    private String phone;

    private String loginType;

    /**
     * mainBalance and subBalance are separate int balances; neither setter touches the other, and
     * both start at 0.
     */
    private int mainBalance;
    /**
     * 首次登录赠送提示语
     */
    private String firstLoginGiving;
    /**
     * 几天到期
     */
    private int firstLoginGivingDays;
    private int subBalance;
    // 包月
    private int monthlyPaymentType = 1;
    /**
     * monthlyEndTime is a primitive long that starts at 0, while monthlyPaymentType above starts
     * at 1, so a freshly built user already reports type 1 until a setter changes it.
     */
    private long monthlyEndTime;
    private String sex;

    /**
     * 抽奖次数
     */
    private int lotTimes;

    
    
    
    /**
     * The day count and the firstLoginGiving text are stored independently and without validation;
     * any int, including negatives, is accepted.
     */
    public int getFirstLoginGivingDays() {
        return firstLoginGivingDays;
    }
    public void setFirstLoginGivingDays(int firstLoginGivingDays) {
        this.firstLoginGivingDays = firstLoginGivingDays;
    }
    /**
     * lotTimes starts at 0 and is only changed through its setter; nothing here decrements it.
     */
    public int getLotTimes() {
        return lotTimes;
    }
    public void setLotTimes(int lotTimes) {
        this.lotTimes = lotTimes;
    }
    public String getFirstLoginGiving() {
        return firstLoginGiving;
    }
    public void setFirstLoginGiving(String firstLoginGiving) {
        this.firstLoginGiving = firstLoginGiving;
    }
    public String getSex() {
        return sex;
    }
    public void setSex(String sex) {
        this.sex = sex;
    }
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public String getDisplayId() {
        return displayId;
    }
    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getNickname() {
        return nickname;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public int getMainBalance() {
        return mainBalance;
    }
    public void setMainBalance(int mainBalance) {
        this.mainBalance = mainBalance;
    }
    public int getSubBalance() {
        return subBalance;
    }
    public void setSubBalance(int subBalance) {
        this.subBalance = subBalance;
    }
    
    public int getMonthlyPaymentType() {
        return monthlyPaymentType;
    }
    public void setMonthlyPaymentType(int monthlyPaymentType) {
        this.monthlyPaymentType = monthlyPaymentType;
    }
    public long getMonthlyEndTime() {
        return monthlyEndTime;
    }
    public void setMonthlyEndTime(long monthlyEndTime) {
        this.monthlyEndTime = monthlyEndTime;
    }
    public String getLoginType() {
        return loginType;
    }
    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
    @Override
    public String toString() {
        return "PersonalUser [token=" + token + ", displayId=" + displayId
                + ", userId=" + userId + ", nickname=" + nickname + ", email="
                + email + ", phone=" + phone + ", loginType=" + loginType
                + ", mainBalance=" + mainBalance + ", firstLoginGiving="
                + firstLoginGiving + ", subBalance=" + subBalance
                + ", monthlyPaymentType=" + monthlyPaymentType
                + ", monthlyEndTime=" + monthlyEndTime + ", sex=" + sex
                + "]";
    }
   
    
    
}
