/*
 * Handles the outcome of the collect request sent by FindDetailActivity and writes the new state
 * back into that activity's fields. Code 119 carries a ResultExpCode with an error, and code 120
 * reports success. The activity removes both codes from the queue when it releases resources.
 */
package com.dangdang.original.find;

import android.os.Handler;
import android.os.Message;

import com.dangdang.original.R;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.zframework.utils.UiUtil;

class FindDetailHandler extends Handler {
    final FindDetailActivity activity;

    FindDetailHandler(final FindDetailActivity findDetailActivity) {
        super();
        activity = findDetailActivity;
    }

    public void handleMessage(final Message msg) {
        switch (msg.what) {
        case 119:
            // For this code, msg.obj must be a ResultExpCode; any other type fails the cast.
            final ResultExpCode resultExpCode = (ResultExpCode) msg.obj;
            activity.hideLoading(activity.contentLayout);
            // 如果已经收藏，直接toast提示
            if (resultExpCode.errorCode != null && resultExpCode.errorCode.equals("11006")) {
                UiUtil.showToast(R.string.tip_hafe_collect);
                // 详情页切换图标并设置为已收藏显示
                activity.collectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_detail_coll_selected, 0, 0, 0);
                activity.collectState = "delete";
            } else {
                // 其他错误弹出toast
                UiUtil.showToast(resultExpCode.errorMessage);
            }
            break;
        case 120:
            activity.hideLoading(activity.contentLayout);
            // collectState still holds the action that was just sent, so "save" means a collect
            // succeeded. changed becomes true only after a cancel and is reset by a later collect.
            if ("save".equals(activity.collectState)) {
                UiUtil.showToast(R.string.tip_collect_success);
                activity.collectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_detail_coll_selected, 0, 0, 0);
                activity.collectState = "delete";
                activity.changed = false;
            } else {
                UiUtil.showToast(R.string.tip_collect_cancel);
                activity.collectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_detail_coll_default, 0, 0, 0);
                activity.collectState = "save";
                activity.changed = true;
            }
            break;
        }
    }
}
