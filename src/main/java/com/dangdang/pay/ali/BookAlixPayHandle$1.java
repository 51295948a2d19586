/*
 * Runs the blocking Alipay PayTask call off the main thread and posts its raw result string as
 * message 1 to the owner's payHandler, where it is checked.
 */
package com.dangdang.pay.ali;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

class BookAlixPayHandle$1 implements Runnable {
    final BookAlixPayHandle handle;
    final String orderInfo;
    BookAlixPayHandle$1(BookAlixPayHandle handle, String orderInfo) {
        this.handle = handle;
        this.orderInfo = orderInfo;
    }

    @Override
    public void run() {
        String result = new PayTask(this.handle.activity).pay(this.orderInfo);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        this.handle.payHandler.sendMessage(msg);
    }
}
