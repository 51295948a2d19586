// Stand-in for PayTask of the Alipay mobile pay SDK (its jar is not on Maven Central). Alipay is
// not here: every payment answers as cancelled by the user (status 6001), so nothing is paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={cancelled};result={}";
    }
}
