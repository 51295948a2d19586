/*
 * Keeps a fixed activity and a replaceable RechargeCallback that stays null until setCallback;
 * this class sends no request itself.
 */
package com.dangdang.pay.recharge;

import android.app.Activity;

/**
 * 请求充值；结果交给RechargeCallback
 */
public class RechargeRequester {

    protected final Activity activity;
    protected RechargeCallback callback;

    public RechargeRequester(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(RechargeCallback callback) {
        this.callback = callback;
    }
}
