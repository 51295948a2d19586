/*
 * Carries one silver-bell record as a serializable bean: an exchange ID, creation and expiry dates
 * as text, the expiry again as a millisecond long, the face value, the remaining amount, a numeric
 * status, and the linked activity's name and code. Accessors only copy fields and check nothing,
 * and toString renders every field for logs. The four TYPE_ constants give the status values that
 * the status field comment lists.
 */
package com.dangdang.original.personal.domain;

import java.io.Serializable;

/**
 * 我的银铃铛
 * 
 */
public class Wallet implements Serializable {

    public static final String CODE1 = "history_silverbell_android";

    /**
     * 有效银铃铛
     */
    public static final int TYPE_EFFECTIVE = 1;

    /**
     * 未激活银铃铛
     */
    public static final int TYPE_INACTIVE = 3;

    /**
     * 过期银铃铛
     */
    public static final int TYPE_PAST = 2;

    /**
     * 已使用银铃铛
     */
    public static final int TYPE_USED = 4;

    /**
     * 兑换编号
     */
    private String attachAccountItemsId;

    /**
     * 创建时间
     */
    private String creationDateString;

    /**
     * 有效截止时间毫秒值
     */
    private long effectiveDateMsec;

    /**
     * 有效截止时间
     */
    private String effectiveDateString;

    /**
     * 面值，总额
     */
    private int faceValue;

    /**
     * 铃铛状态 1:有效 2:过期 4:已使用 3:未激活
     */
    private int status;

    /**
     * 剩余额度
     */
    private int surplusMoney;

    /**
     * 活动名称
     */
    private String activityName;

    /**
     * 活动代码
     */
    private String activityCode;

    /**
     * 返回当前平台该活动对应的CODE
     * 
     * @return activityCode
     */
    public String getActivityCode() {
        return activityCode;
    }

    /**
     * 返回活动名称
     * 
     * @return activityName
     */
    public String getActivityName() {
        return activityName;
    }

    /**
     * 返回兑换编号
     * 
     * @return attachAccountItemsId
     */
    public String getAttachAccountItemsId() {
        return attachAccountItemsId;
    }

    /**
     * 返回创建时间
     * 
     * @return creationDateString
     */
    public String getCreationDateString() {
        return creationDateString;
    }

    /**
     * 返回有效截止时间毫秒值
     * 
     * @return effectiveDateMsec
     */
    public long getEffectiveDateMsec() {
        // Returned as stored; it is 0 until set, and nothing ties it to effectiveDateString, so
        // the two may disagree.
        return effectiveDateMsec;
    }

    /**
     * 返回有效截止时间
     * 
     * @return effectiveDateString
     */
    public String getEffectiveDateString() {
        return effectiveDateString;
    }

    /**
     * 返回面值，总额
     * 
     * @return faceValue
     */
    public int getFaceValue() {
        // No link to surplusMoney is kept: neither setter compares the two, so the remaining
        // amount is not held to be at most the face value.
        return faceValue;
    }

    /**
     * 返回铃铛状态 1:有效 2:过期 4:已使用 3:未激活
     * 
     * @return status
     */
    public int getStatus() {
        // Raw stored code, to be compared with the TYPE_ constants, where 1 is effective, 2
        // expired, 3 inactive and 4 used; any other int set through setStatus comes back
        // unchanged.
        return status;
    }

    /**
     * 返回剩余额度
     * 
     * @return surplusMoney
     */
    public int getSurplusMoney() {
        return surplusMoney;
    }

    /**
     * 设置当前平台该活动对应的CODE
     * 
     * @param activityCode
     */
    public void setActivityCode(String activityCode) {
        this.activityCode = activityCode;
    }

    /**
     * 设置活动名称
     * 
     * @param activityName
     */
    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    /**
     * 设置兑换编号
     * 
     * @param attachAccountItemsId
     */
    public void setAttachAccountItemsId(String attachAccountItemsId) {
        this.attachAccountItemsId = attachAccountItemsId;
    }

    /**
     * 设置创建时间
     * 
     * @param creationDateString
     */
    public void setCreationDateString(String creationDateString) {
        this.creationDateString = creationDateString;
    }

    /**
     * 设置有效截止时间毫秒值
     * 
     * @param effectiveDateMsec
     */
    public void setEffectiveDateMsec(long effectiveDateMsec) {
        this.effectiveDateMsec = effectiveDateMsec;
    }

    /**
     * 设置有效截止时间
     * 
     * @param effectiveDateString
     */
    public void setEffectiveDateString(String effectiveDateString) {
        this.effectiveDateString = effectiveDateString;
    }

    /**
     * 设置面值，总额
     * 
     * @param faceValue
     */
    public void setFaceValue(int faceValue) {
        this.faceValue = faceValue;
    }

    /**
     * 设置铃铛状态
     * 
     * @param status
     */
    public void setStatus(int status) {
        // Accepts any int; nothing restricts it to the four TYPE_ values.
        this.status = status;
    }

    /**
     * 设置剩余额度
     * 
     * @param surplusMoney
     */
    public void setSurplusMoney(int surplusMoney) {
        // Any int is stored, including a negative one or one above faceValue.
        this.surplusMoney = surplusMoney;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // String fields are wrapped in single quotes even when null, so an unset activityName
        // prints as activityName='null', the same as the text null; numeric fields print bare.
        return "Wallet{" +
                "attachAccountItemsId='" + attachAccountItemsId + '\'' +
                ", creationDateString='" + creationDateString + '\'' +
                ", effectiveDateMsec=" + effectiveDateMsec +
                ", effectiveDateString='" + effectiveDateString + '\'' +
                ", faceValue=" + faceValue +
                ", status=" + status +
                ", surplusMoney=" + surplusMoney +
                ", activityName='" + activityName + '\'' +
                ", activityCode='" + activityCode + '\'' +
                '}';
    }
}
