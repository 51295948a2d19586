package com.dangdang.pay.recharge;

/**
 * 充值结果的回调
 */
public interface RechargeCallback {

    /**
     * 充值成功，带新的主、副余额
     */
    void onRechargeSuccess(int mainBalance, int subBalance);

    /**
     * 充值失败
     */
    void onRechargeFailed();
}
