/*
 * Serializable record of one consumption entry: content text, a long time, a String type, two int
 * prices and an int type code. The int constants name the values 2 through 6; nothing in the class
 * checks that consume_tpye holds one of them, and toString prints all six instance fields.
 */
package com.dangdang.original.personal.domain;

import java.io.Serializable;

public class OtherConsume implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 购买道具
     */
    public static final int CONSUME_TPYE_BUY_PROPS = 2;
    /**
     * 开通包月
     */
    public static final int CONSUME_TPYE_BUY_MONTH = 3;
    /**
     * 赞赏打赏
     */
    public static final int CONSUME_TPYE_DASHANG = 4;
    /**
     * 购买福袋
     */
    public static final int CONSUME_TPYE_BUY_FUDAI = 5;
    /**
     * 发红包
     */
    public static final int CONSUME_TPYE_SEND_HONGBAO = 6;

    private String consumeContent;

    /**
     * Primitive long, so an unset time is 0; its unit is not fixed here.
     */
    private long consumeTime;

    /**
     * This String type is independent of the int consume_tpye below; setting one never updates the
     * other.
     */
    private String consumeType;

    /**
     * mainPrice and subPrice are kept apart and never summed here.
     */
    private int mainPrice;

    private int subPrice;
    private int consume_tpye;

    public String getConsumeContent() {
        return consumeContent;
    }

    public long getConsumeTime() {
        return consumeTime;
    }

    public String getConsumeType() {
        return consumeType;
    }

    public int getConsume_tpye() {
        return consume_tpye;
    }

    public int getMainPrice() {
        return mainPrice;
    }

    public int getSubPrice() {
        return subPrice;
    }

    public void setConsumeContent(String consumeContent) {
        this.consumeContent = consumeContent;
    }

    public void setConsumeTime(long consumeTime) {
        this.consumeTime = consumeTime;
    }

    public void setConsumeType(String consumeType) {
        this.consumeType = consumeType;
    }

    public void setConsume_tpye(int consume_tpye) {
        this.consume_tpye = consume_tpye;
    }

    public void setMainPrice(int mainPrice) {
        this.mainPrice = mainPrice;
    }

    public void setSubPrice(int subPrice) {
        this.subPrice = subPrice;
    }

    @Override
    public String toString() {
        return "OtherConsume{" +
                "consumeContent='" + consumeContent + '\'' +
                ", consumeTime=" + consumeTime +
                ", consumeType='" + consumeType + '\'' +
                ", mainPrice=" + mainPrice +
                ", subPrice=" + subPrice +
                ", consume_tpye=" + consume_tpye +
                '}';
    }
}
