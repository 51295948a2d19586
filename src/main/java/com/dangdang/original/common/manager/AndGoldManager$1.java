package com.dangdang.original.common.manager;

import android.os.Handler;
import android.os.Message;

/**
 * Bound to the Looper of the thread that first calls AndGoldManager.getInstance. It serves only as
 * a postDelayed target.
 */
class AndGoldManager$1 extends Handler {
    final AndGoldManager manager;

    AndGoldManager$1(AndGoldManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {

    }
}
