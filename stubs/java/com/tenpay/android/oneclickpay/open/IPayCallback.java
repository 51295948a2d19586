// Stand-in for IPayCallback of the Tenpay one-click pay SDK (its jar is not on Maven Central):
// resultCode "0" means success.
package com.tenpay.android.oneclickpay.open;

public interface IPayCallback {
    void onPayCallback(String resultCode, String resultMsg);
}
