// Stand-in for Tenpay of the Tenpay one-click pay SDK (its jar is not on Maven Central). Tenpay is
// not here: a payment answers cancelled, and closing or querying a pay binding answers failed, so
// nothing is paid or bound.
package com.tenpay.android.oneclickpay.open;

import android.content.Context;

public class Tenpay {
    private static final String RESULT_FAILED = "-1";

    private Tenpay() {
    }

    public static void pay(Context context, String bargainorId, String userId, String tokenId, String timeStamp,
            String sign, IPayCallback callback) {
        callback.onPayCallback(RESULT_FAILED, "cancelled");
    }

    public static void closePayBind(Context context, String bargainorId, String userId, String timeStamp,
            String sign, IPayCallback callback) {
        callback.onPayCallback(RESULT_FAILED, "no pay binding");
    }

    public static void queryPayBindStatus(Context context, String bargainorId, String userId, String timeStamp,
            String sign, IPayCallback callback) {
        callback.onPayCallback(RESULT_FAILED, "no pay binding");
    }
}
