package com.dangdang.original.reader.view.impl;

import android.os.Handler;
import android.os.Message;

class EndPageView$1 extends Handler {
    final EndPageView pageView;

    EndPageView$1(EndPageView view) {
        super();
        this.pageView = view;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        // Re-enabled for every message, including ones neither case handles, so a failed load can
        // be retried.
        this.pageView.moreView.setClickable(true);
        switch (msg.what) {
        // book list loaded
        case 306:
            this.pageView.onBooksLoaded(msg);
            break;
        // book list request failed
        case 307:
            this.pageView.onErrorMessage(msg);
            break;
        }
    }
}
