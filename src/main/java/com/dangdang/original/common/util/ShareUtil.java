/*
 * Wraps the share dialog and WeChat timeline sharing so each share reports its outcome through
 * toasts and, for logged-in users, a first-share reward request. Both entry points store the
 * caller's listener and the application context in static fields, then hand a MyShareListener to
 * the share component; that listener forwards each callback to the stored listener and posts
 * results to resultHandler. Because the fields are static, a newer share replaces the listener of
 * an earlier one that has not yet finished.
 */
package com.dangdang.original.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.dangdang.ddsharesdk.ShareListener;
import com.dangdang.ddsharesdk.domain.ShareData;
import com.dangdang.ddsharesdk.wxapi.WXShareHandle;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.common.domain.OriginalShareData;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.ui.ShareDialog;
import com.dangdang.original.network.request.BindUserMonthlyForFirstShareRequest;
import com.dangdang.original.store.activity.FirstShareSuccessGiveMonthlyActivity;
import com.dangdang.zframework.utils.ClickUtil;
import com.dangdang.zframework.utils.UiUtil;

/**
 * 分享Dialog
 */
public class ShareUtil {

    /**
     * Stored as the application context, which outlives any activity, for reading toast strings in
     * resultHandler.
     */
    static Context appContext;
    static ShareListener shareListener;

    public static void showShareDialog(Context context, OriginalShareData data, ShareListener listener) {
        if (context == null || data == null) {
            return;
        }
        // Rapid repeated taps are dropped before any static state is changed.
        if (ClickUtil.isFastClick()) {
            return;
        }
        shareListener = listener;
        appContext = context.getApplicationContext();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        ShareDialog shareDialog = new ShareDialog(context, view,
                data, new MyShareListener());
        shareDialog.show();
    }

    public static void shareToWeChat(Context context, OriginalShareData data, ShareListener listener) {
        if (context == null || data == null) {
            return;
        }
        shareListener = listener;
        appContext = context.getApplicationContext();
        // Unlike the dialog path, there is no fast-click guard here.
        new WXShareHandle(context).shareToTimeline(data, new MyShareListener());
    }

    /**
     * Codes 1 and 2 are posted by MyShareListener; code 209 expects a Long in obj, saved as the
     * monthly date, and a day count in arg1.
     */
    static Handler resultHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    UiUtil.showToast(appContext.getString(R.string.share_succeed));
                    break;

                case 2:
                    UiUtil.showToast(appContext.getString(R.string.share_failure));
                    break;

                case 209:
                    // Nothing happens unless obj is a Long and the user is still logged in; the
                    // activity starts from the application context, which is why
                    // FLAG_ACTIVITY_NEW_TASK is set.
                    if (msg.obj != null && msg.obj instanceof Long) {
                        if (AccountManager.getInstance().isLoggedIn()) {
                            AccountManager.getInstance().saveMonthlyDate((Long) msg.obj);
                            Intent intent = new Intent(DDOriginalApp.getApp(), FirstShareSuccessGiveMonthlyActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("EXTRA_FIRST_SHARE_GIVING_DAYS", msg.arg1);
                            DDOriginalApp.getApp().startActivity(intent);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    static class MyShareListener implements ShareListener {

        @Override
        public final void onShareStart() {
            if (shareListener != null) {
                shareListener.onShareStart();
            }
        }

        @Override
        public final void onShareFailure(Exception e) {
            // Every failure shows the failure toast, while a cancel shows nothing.
            resultHandler.sendEmptyMessage(2);
            if (shareListener != null) {
                shareListener.onShareFailure(e);
            }
        }

        @Override
        public final void onShareCancel() {
            if (shareListener != null) {
                shareListener.onShareCancel();
            }
        }

        @Override
        public final void onShareComplete(Object m, ShareData data) {
            if (AccountManager.getInstance().isLoggedIn()) {
                // The reward request is built with resultHandler and is queued only for logged-in
                // users.
                BindUserMonthlyForFirstShareRequest request = new BindUserMonthlyForFirstShareRequest(resultHandler);
                DDOriginalApp.getApp().getRequestQueueManager().addRequest(request, ShareDialog.class.getSimpleName());
            }
            // The success toast is posted whether or not a request was sent, and before the
            // caller's listener is notified.
            resultHandler.sendEmptyMessage(1);
            if (shareListener != null) {
                shareListener.onShareComplete(m, data);
            }
        }
    }
}
