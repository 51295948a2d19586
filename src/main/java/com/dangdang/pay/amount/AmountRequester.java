/*
 * Keeps the activity it was built with and an AmountCallback that stays null until setCallback;
 * this class sends no request itself.
 */
package com.dangdang.pay.amount;

import android.app.Activity;

/**
 * 请求可充值的金额列表；结果交给AmountCallback
 */
public class AmountRequester {

    protected final Activity activity;
    protected AmountCallback callback;

    public AmountRequester(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(AmountCallback callback) {
        this.callback = callback;
    }
}
