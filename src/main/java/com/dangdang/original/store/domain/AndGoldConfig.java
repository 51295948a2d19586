/*
 * Serializable settings for claiming reading coins: how often a claim is allowed, a random
 * setting, the interval before the first claim, and the number of coins each claim gives. Only
 * plain getters and setters, with no checks, so units and ranges depend on whoever fills the
 * object.
 */
package com.dangdang.original.store.domain;

import java.io.Serializable;

/**
 * 
* @Description: 领取阅读书币的配置信息
 */
public class AndGoldConfig implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * 每隔多长时间领取1次
     */
    private long timeInterval;
    
    /**
     * 随机配置
     */
    private long random;
    
    /**
     * 第一次领取阅读书币的时间间隔
     */
    private long firstTime;
    
    /**
     * 每次获得阅读书币的数量
     */
    private int andGoldCount;
    
    public int getAndGoldCount() {
        return andGoldCount;
    }

    public long getFirstTime() {
        return firstTime;
    }

    public long getRandom() {
        return random;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    public void setAndGoldCount(int andGoldCount) {
        this.andGoldCount = andGoldCount;
    }

    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }

    public void setRandom(long random) {
        this.random = random;
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }
}
