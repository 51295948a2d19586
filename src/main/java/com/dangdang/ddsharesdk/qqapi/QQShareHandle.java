/*
 * Shares a ShareData item to a QQ friend or to Qzone through the Tencent SDK. Each share method
 * registers the caller's listener with the shared ShareListenerManager, signals the start, builds
 * an SDK Bundle from the data and starts a new thread that makes the SDK call. Results come back
 * through IUiListener classes that forward success and error to the same manager.
 */
package com.dangdang.ddsharesdk.qqapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dangdang.ddsharesdk.ShareConfig;
import com.dangdang.ddsharesdk.ShareListener;
import com.dangdang.ddsharesdk.ShareListenerManager;
import com.dangdang.ddsharesdk.domain.ShareData;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQShareHandle {
    
    private Context context;

    private ShareData shareData;
    /**
     * Sent to the SDK as the "cflag" value of a friend share.
     */
    private int shareFlags = 0;

    /**
     * Static, so every construction replaces the instance that all handles share.
     */
    public static QQAuth auth;

    /**
     * Set only by shareToQZone, which must run before ShareToQZoneTask reads it.
     */
    public Tencent tencent;

    public QQShareHandle(Context context) {
        this.context = context;
        // Needs the QQ app id from ShareConfig, and qqShare is built from this auth's token.
        auth = QQAuth.createInstance(ShareConfig.getQQAppId(), context);
        qqShare = new QQShare(context, auth.getQQToken());
    }

    QQShare qqShare = null;

    public final void shareToFriend(ShareData shareData, ShareListener shareListener) {
        if (context == null || shareData == null) {
            return;
        }
        this.shareData = shareData;
        // The listener is registered before onShareStart, so the start and any later result reach
        // this caller.
        ShareListenerManager.getInstance().setShareListener(shareData, shareListener);
        ShareListenerManager.getInstance().onShareStart();
        // Clears bit 0 of the flags; from the initial 0 the value sent stays 0.
        QQShareHandle.this.shareFlags &= ~1;

        final Bundle bundle = new Bundle();
        bundle.putString("title", shareData.getTitle());
        bundle.putString("targetUrl", shareData.getTargetUrl());
        bundle.putString("summary", shareData.getContent());

        if (!TextUtils.isEmpty(this.shareData.getPicUrl())) {
            // remote pictures go as a URL, anything else as a local path
            if (this.shareData.getPicUrl().contains("http")) {
                bundle.putString("imageUrl", shareData.getPicUrl());
            } else {
                bundle.putString("imageLocalUrl", shareData.getPicUrl());
            }
        }

        bundle.putString("appName", "");
        bundle.putInt("req_type", 1);
        bundle.putInt("cflag", shareFlags);

        // The context must be an Activity, otherwise this cast throws ClassCastException.
        final Activity activity = (Activity) context;
        new Thread(new ShareToFriendTask(this, activity, bundle)).start();

    }


    public final void shareToQZone(ShareData shareData, ShareListener shareListener) {
        if (context == null || shareData == null) {
            return;
        }
        this.shareData = shareData;
        ShareListenerManager.getInstance().setShareListener(shareData, shareListener);
        ShareListenerManager.getInstance().onShareStart();
        tencent = Tencent.createInstance(ShareConfig.getQQAppId(), context);
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", shareData.getTitle());
        bundle.putString("summary", shareData.getContent());
        // A null or empty target URL falls back to a fixed download page.
        if (!TextUtils.isEmpty(this.shareData.getTargetUrl())) {
            bundle.putString("targetUrl", this.shareData.getTargetUrl());
        } else {
            bundle.putString("targetUrl", "http://books.example/block_mobileClient_download.htm");
        }
        ArrayList<String> list = new ArrayList<String>();
        // The list always holds exactly one entry, the picture URL as given, even when it is null
        // or empty.
        list.add(this.shareData.getPicUrl());
        bundle.putStringArrayList("imageUrl",list);
        final Activity activity = (Activity) context;
        new Thread(new ShareToQZoneTask(this, activity, bundle)).start();
    }

    static class ShareToFriendTask implements Runnable {
        final QQShareHandle handle;
        final Activity activity;
        final Bundle bundle;

        ShareToFriendTask(QQShareHandle handle, Activity activity, Bundle bundle) {
            this.handle = handle;
            this.activity = activity;
            this.bundle = bundle;
        }

        @Override
        public void run() {
            // Uses the QQShare built in the constructor, and the outcome arrives through
            // FriendShareResultListener.
            handle.qqShare.shareToQQ(this.activity, this.bundle, new FriendShareResultListener(this));
        }
    }

    static class FriendShareResultListener implements IUiListener {
        final ShareToFriendTask owner;

        FriendShareResultListener(ShareToFriendTask owner) {
            this.owner = owner;
        }

        @Override
        public final void onComplete(Object response) {
            ShareListenerManager.getInstance().onComplete(response);
        }

        @Override
        public final void onError(UiError error) {
            ShareListenerManager.getInstance().onError(new Exception("share to qq friend fail"));
        }

        /**
         * A cancel sends nothing to ShareListenerManager, so the caller's listener gets no final
         * callback.
         */
        @Override
        public final void onCancel() {
        }
    }

    static class ShareToQZoneTask implements Runnable {
        final QQShareHandle handle;
        final Activity activity;
        final Bundle bundle;

        ShareToQZoneTask(QQShareHandle handle, Activity activity, Bundle bundle) {
            this.handle = handle;
            this.activity = activity;
            this.bundle = bundle;
        }

        @Override
        public void run() {
            // Reads handle.tencent when the thread runs, so a later shareToQZone call made before
            // then swaps in its own instance.
            handle.tencent.shareToQzone(this.activity, this.bundle, new QZoneShareResultListener(this));
        }
    }

    static class QZoneShareResultListener implements IUiListener {
        final ShareToQZoneTask owner;

        QZoneShareResultListener(ShareToQZoneTask owner) {
            this.owner = owner;
        }

        @Override
        public final void onCancel() {
        }

        @Override
        public final void onError(UiError error) {
            ShareListenerManager.getInstance().onError(new Exception("share to qq zone fail"));
        }

        @Override
        public final void onComplete(Object response) {
            ShareListenerManager.getInstance().onComplete(response);
        }
    }
}
