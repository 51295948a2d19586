/*
 * Carries one worship record as a serializable bean: who worshipped (creator ID, avatar address,
 * nickname), the record ID, the last worship time as a long, and the running count. Accessors only
 * copy fields, and toString renders them all for logs.
 */
package com.dangdang.original.personal.domain;

import java.io.Serializable;

/**
 * 膜拜记录实体类
 */
public class WorshipRecord implements Serializable {

    /**
     * 膜拜人的创客id
     */
    private String custId;

    /**
     * 膜拜人头像地址
     */
    private String custImg;

    /**
     * 最后一次膜拜时间
     */
    private long lastTime;

    /**
     * 膜拜人昵称
     */
    private String nickName;

    /**
     * 记录Id
     */
    private int recordId;

    /**
     * 累计膜拜次数
     */
    private int times;

    /**
     * 取得膜拜人的创客id
     * 
     * @return custId
     */
    public String getCustId() {
        return custId;
    }

    /**
     * 取得膜拜人头像地址
     * 
     * @return custImg
     */
    public String getCustImg() {
        return custImg;
    }

    /**
     * 取得最后一次膜拜时间
     * 
     * @return lastTime
     */
    public long getLastTime() {
        // Stored as a long with no unit conversion here; it is 0 until setLastTime is called.
        return lastTime;
    }

    /**
     * 取得膜拜人昵称
     * 
     * @return nickName
     */
    public String getNickName() {
        return nickName;
    }

    /**
     * 取得记录Id
     * 
     * @return recordId
     */
    public int getRecordId() {
        // An int that defaults to 0, so an unset record cannot be told apart from one whose ID is
        // 0.
        return recordId;
    }

    /**
     * 取得累计膜拜次数
     * 
     * @return times
     */
    public int getTimes() {
        // Cumulative count as given; the class never increments it, so callers must set the new
        // total themselves.
        return times;
    }

    /**
     * 设置膜拜人的创客id
     * 
     * @param custId
     */
    public void setCustId(String custId) {
        this.custId = custId;
    }

    /**
     * 设置膜拜人头像地址
     * 
     * @param custImg
     */
    public void setCustImg(String custImg) {
        this.custImg = custImg;
    }

    /**
     * 设置最后一次膜拜时间
     * 
     * @param lastTime
     */
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * 设置膜拜人昵称
     * 
     * @param nickName
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * 设置记录Id
     * 
     * @param recordId
     */
    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    /**
     * 设置累计膜拜次数
     * 
     * @param times
     */
    public void setTimes(int times) {
        this.times = times;
    }

    @Override
    public String toString() {
        // Unlike the numbers, the three string fields are quoted, and a null one prints as 'null'
        // inside the quotes.
        return "WorshipRecord{" +
                "custId='" + custId + '\'' +
                ", custImg='" + custImg + '\'' +
                ", lastTime=" + lastTime +
                ", nickName='" + nickName + '\'' +
                ", recordId=" + recordId +
                ", times=" + times +
                '}';
    }
}
