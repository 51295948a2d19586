package com.dangdang.original.reader.view.impl;

import android.view.View;

import com.dangdang.original.R;
import com.dangdang.zframework.utils.UiUtil;

class EndPageView$3 implements View.OnClickListener {
    final EndPageView pageView;

    EndPageView$3(EndPageView view) {
        pageView = view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.toOriginalBtn:
            pageView.logMessage("mContext=" + pageView.context);
            pageView.openBookStore();
            break;
        case R.id.more:
            // Example: with offset 0, pageSize 8 and total 12, offset becomes 9 and pageSize 17 is
            // capped to 11 (total - 1).
            int offset1 = pageView.offset + pageView.pageStep;
            int offset2 = pageView.pageSize + pageView.pageStep;
            boolean requestMore = false;
            // Once offset + 9 reaches total, nothing is requested and a toast is shown instead.
            if(offset1 < pageView.total) {
                requestMore = true;
                pageView.offset = offset1;
                pageView.pageSize = offset2 >= pageView.total ? pageView.total - 1 : offset2;
            }

            if(requestMore) {
                // Blocks repeat taps until the handler answers.
                pageView.moreView.setClickable(false);
                pageView.requestBuyAlsoBuy();
            }else {
                UiUtil.showToast("没数据了...");
            }
            break;
        }
    }
}
