package com.dangdang.ddsharesdk;

import com.dangdang.ddsharesdk.domain.ShareData;

/**
 * Hears how a share (or a Weibo sign-in/sign-out) goes. ShareListenerManager calls it on the main
 * thread.
 */
public interface ShareListener {

    void onShareStart();

    /** result is what the platform answered; data is the ShareData the share was started with */
    void onShareComplete(Object result, ShareData data);

    void onShareFailure(Exception e);

    void onShareCancel();
}
