package com.dangdang.pay.amount;

import java.util.ArrayList;

/**
 * 金额列表的回调
 */
public interface AmountCallback {

    /**
     * 可充值的金额列表
     */
    void onAmountList(ArrayList list);

    /**
     * 获取金额列表失败
     */
    void onAmountFailed();
}
