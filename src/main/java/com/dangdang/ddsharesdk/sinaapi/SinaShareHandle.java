/*
 * Runs Sina Weibo sharing, login and logout for one Context, which must be an Activity because
 * authorization and every listener callback cast it to post work onto the UI thread. A share or
 * login first checks the token saved through PreferenceUtil. Without a valid one it opens the
 * authorization dialog, trades the returned code for a token, saves it, fetches the user info and
 * then posts the status. Each HTTP request goes through AsyncWeiboRunner with one of the nested
 * listeners, which update stored state and forward results or errors to ShareListenerManager. The
 * pending share is carried between these callbacks in shareData and the shareAfterUserInfo flag.
 */
package com.dangdang.ddsharesdk.sinaapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dangdang.ddsharesdk.R;
import com.dangdang.ddsharesdk.ShareConfig;
import com.dangdang.ddsharesdk.ShareListener;
import com.dangdang.ddsharesdk.ShareListenerManager;
import com.dangdang.ddsharesdk.domain.ShareData;
import com.dangdang.ddsharesdk.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaShareHandle {
    String logTag = "SinaShareHandle";
    /**
     * Must be an Activity for authorization and for every callback, all of which cast it; when it
     * is null, share, login and logout return without doing anything.
     */
    Context context;
    /**
     * Set by share, login and logout and read by doShare, which does nothing while it is null;
     * each new call replaces the pending data.
     */
    private ShareData shareData;
    /**
     * Created once by showDialog and then reused; the listeners dismiss it but never set the field
     * back to null.
     */
    Dialog dialog;
    /** Set while a share waits for the user info that is fetched before it. */
    boolean shareAfterUserInfo;

    public SinaShareHandle(Context context) {
        this.context = context;
    }

    /**
     * Rebuilds the in-memory Weibo token from what GetTokenListener saved, for use when the Weibo
     * singleton holds none. The stored expires_in is already an absolute time in milliseconds, not
     * a duration, so it goes straight into setExpiresAt. A null argument changes nothing.
     */
    private void restoreToken(Weibo weiboUtils) {
        if (weiboUtils != null) {
            Weibo.setupConsumerConfig(ShareConfig.getAppKey(), ShareConfig.getAppSecret());
            weiboUtils.setRedirectUrl(ShareConfig.getRedirectUrl());
            Utility.setAuthorization(new Oauth2AccessTokenHeader());
            // Every block of PreferenceUtil reads or writes in this class is preceded by this
            // getInstance(context) call before the static getters and putters are used.
            PreferenceUtil.getInstance(context);
            String access_token = PreferenceUtil.getString("access_token", "");
            long expires_in = PreferenceUtil.getLong("expires_in");
            AccessToken accessToken = new AccessToken(access_token, ShareConfig.getAppSecret());
            accessToken.setExpiresAt(expires_in);
            weiboUtils.setAccessToken(accessToken);
        }
    }

    /**
     * 启动授权页面
     *
     * @param isGetUser
     *            是否只是获取用户名，即是否要分享
     * @param fetchUserInfo
     *            是否在分享前获取用户信息
     */
    private void startAuthDialog(boolean isGetUser, boolean fetchUserInfo) {
        if (context != null) {
            // The two flags are only carried through AuthDialogListener into GetTokenListener,
            // which uses them to choose the step that follows the token exchange.
            Weibo weiboUtils = Weibo.getInstance();
            // 设置appkey,appsecret,和回调页
            Weibo.setupConsumerConfig(ShareConfig.getAppKey(), ShareConfig.getAppSecret());
            weiboUtils.setRedirectUrl(ShareConfig.getRedirectUrl());
            // 清除保存的token
            weiboUtils.clearAccessToken();
            // The cast to Activity throws if the context is some other kind of Context; the
            // listener's onComplete receives the bundle that holds the authorization code.
            weiboUtils.authorize((Activity) context, new AuthDialogListener(this, isGetUser, fetchUserInfo));
        }
    }

    /**
     * 显示dialog
     */
    final void showDialog() {
        // The dialog is built only on the first call and sized to the full display width and
        // height; later calls just show the same instance again.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.ContentOverlay);
            View view = View.inflate(context, R.layout.dialog_share, null);
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // 宽度
            int width = manager.getDefaultDisplay().getWidth();
            // 高度
            int height = manager.getDefaultDisplay().getHeight();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            dialog.setContentView(view, params);
        }
        dialog.show();
    }

    /**
     * 是否显示dialog
     */
    private boolean isDialogShowing() {
        // Returns false before the first showDialog call, so doShare can check it even while no
        // dialog exists yet.
        return dialog == null ? false : dialog.isShowing();
    }

    /**
     * 获取用户信息
     */
    final void fetchUserInfo() {
        // Uses the in-memory token, restoring it from preferences when it is absent, together with
        // the saved uid to request the user's profile; GetUsrInfoListener handles the reply.
        Weibo weibo = Weibo.getInstance();
        if (weibo.getAccessToken() == null) {
            restoreToken(weibo);
        }
        PreferenceUtil.getInstance(context);
        // The uid is empty until a token response has been saved, and again after clearToken.
        String uid = PreferenceUtil.getString("uid", "");
        String ACCESS_TOKEN = weibo.getAccessToken().getToken();
        String url = "https://api.weibo.com/2/users/show.json";
        WeiboParameters params = new WeiboParameters();
        params.put("access_token", ACCESS_TOKEN);
        params.put("uid", uid);
        new AsyncWeiboRunner(Weibo.getInstance()).request(context, url, params, "GET", new GetUsrInfoListener(this));
    }

    /**
     * 分享
     */
    public final void doShare() {
        // Posts shareData. Text-only shares go to update.json and shares with a picture URL go to
        // upload.json, and both replies are handled by SinaShareListener.
        if (shareData != null) {
            Weibo weibo = Weibo.getInstance();
            if (weibo.getAccessToken() == null) {
                restoreToken(weibo);
            }
                // Without a picture the target URL is appended to the status after a space:
                // content "Hi" with target "T" gives "Hi T". With a picture the status is the
                // content alone.
                if (TextUtils.isEmpty(shareData.getPicUrl())) {
                    if (shareData != null && context != null) {
                        WeiboParameters params = new WeiboParameters();
                        String text = shareData.getContent();
                        if (!TextUtils.isEmpty(shareData.getTargetUrl())) {
                            text += " " + shareData.getTargetUrl();
                        }
                        params.put("status", text);
                        // Coordinates are only sent when they are non-empty; latitude and
                        // longitude are checked separately.
                        if (!TextUtils.isEmpty(shareData.getLon())) {
                            params.put("long", shareData.getLon());
                        }
                        if (!TextUtils.isEmpty(shareData.getLat())) {
                            params.put("lat", shareData.getLat());
                        }

                        // The dialog may already be up from the token exchange or a user-info
                        // fetch, so it is only shown when it is not already showing.
                        if (!isDialogShowing()) {
                            showDialog();
                        }
                        new AsyncWeiboRunner(Weibo.getInstance()).request(context, "https://api.weibo.com/2/statuses/update.json",
                                params, "POST", new SinaShareListener(this));
                    }
                } else {
                    if (shareData != null && context != null) {
                        WeiboParameters params = new WeiboParameters();
                        params.put("status", shareData.getContent());
                        // The picture is passed as the URL string taken from shareData.
                        params.put("pic", shareData.getPicUrl());
                        if (!TextUtils.isEmpty(shareData.getLon())) {
                            params.put("long", shareData.getLon());
                        }
                        if (!TextUtils.isEmpty(shareData.getLat())) {
                            params.put("lat", shareData.getLat());
                        }
                        if (!isDialogShowing()) {
                            showDialog();
                        }
                        new AsyncWeiboRunner(Weibo.getInstance()).request(context, "https://api.weibo.com/2/statuses/upload.json",
                                params, "POST", new SinaShareListener(this));
                    }
            }
        }
    }

    /**
     * 微博分享监听事件
     */
    static class SinaShareListener implements AsyncWeiboRunner.RequestListener {
        final SinaShareHandle weiboWidget;

        SinaShareListener(SinaShareHandle weiboWidget) {
            this.weiboWidget = weiboWidget;
        }

        /**
         * Runs on the UI thread: it dismisses the dialog before the error is forwarded.
         */
        @Override
        public final void onError(final WeiboException e) {
            ((Activity) weiboWidget.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (weiboWidget.dialog != null) {
                        weiboWidget.dialog.dismiss();
                    }
                    e.printStackTrace();
                    // When e.lookupDescription() returns true the stored token is wiped, so the
                    // next isAuthorized() returns false and the next share goes through
                    // authorization again.
                    if (e.lookupDescription()) {
                        weiboWidget.clearToken();
                    }
                    ShareListenerManager.getInstance().onError(e);

                }
            });
        }

        /**
         * The raw response body is forwarded unchanged once the dialog is dismissed.
         */
        @Override
        public final void onComplete(final String response) {
            ((Activity) weiboWidget.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (weiboWidget.dialog != null) {
                        weiboWidget.dialog.dismiss();
                    }
                    ShareListenerManager.getInstance().onComplete(response);

                }
            });
        }
    }

    /**
     * 分享
     * 
     * @param shareData
     * @param shareListener
     */
    public final void share(ShareData shareData, ShareListener shareListener) {
        // Nothing happens without a context or data. The listener is registered and told the share
        // started before either path, so errors raised during authorization reach it. Unauthorized
        // users go through authorization, then user info, then the post.
        if (this.context != null && shareData != null) {
            this.shareData = shareData;
            ShareListenerManager.getInstance().setShareListener(shareData, shareListener);
            ShareListenerManager.getInstance().onShareStart();
            if (!isAuthorized()) {
                startAuthDialog(false, true);
            } else {
                doShare();
            }
        }
    }

    /**
     * Unlike share, this also requires a non-null listener. When there is no valid token, the
     * listener hears completion directly with an empty response and no request is sent.
     */
    public final void logout(ShareData shareData, ShareListener shareListener) {
        if (this.context != null && shareData != null && shareListener != null) {
            this.shareData = shareData;
            ShareListenerManager.getInstance().setShareListener(shareData, shareListener);
            ShareListenerManager.getInstance().onShareStart();
            if (!isAuthorized()) {
                shareListener.onShareComplete("", null);
            } else {
                // The token is read before clearToken wipes it because the revoke request must
                // carry it; local credentials are therefore gone before the server replies.
                PreferenceUtil.getInstance(context);
                String access_token = PreferenceUtil.getString("access_token", "");
                clearToken();
                String url = "https://api.weibo.com/oauth2/revokeoauth2";
                WeiboParameters params = new WeiboParameters();
                params.put("access_token", access_token);
                new AsyncWeiboRunner(Weibo.getInstance()).request(context, url, params, "POST", new LogoutListener(this));
            }
        }
    }

    /**
     * 判断是否已授权
     */
    public final boolean isAuthorized() {
        // Returns true when a token is stored and its saved absolute expiry has not passed. A
        // token saved from expires_in 3600 stays valid for 3,600,000 ms after saving. After
        // clearToken the expiry is 0, so this returns false.
        PreferenceUtil.getInstance(context);
        String token = PreferenceUtil.getString("access_token", "");
        long expires = PreferenceUtil.getLong("expires_in");
        return !TextUtils.isEmpty(token) && (expires >= System.currentTimeMillis());
    }

    /**
     * 获取用户名
     */
    public final String getUserName() {
        // Returns the screen name GetUsrInfoListener saved, or an empty string before any
        // successful user-info fetch or after clearToken.
        PreferenceUtil.getInstance(context);
        return PreferenceUtil.getString("name", "");
    }

    /**
     * 微博登录
     */
    public final void login(ShareData shareData, ShareListener shareListener) {
        // Authorized users skip the dialog and only refresh the user info. Others authorize with
        // isGetUser true, so the flow ends at the user info without posting anything.
        if (this.context != null && shareData != null && shareListener != null) {
            this.shareData = shareData;
            ShareListenerManager.getInstance().setShareListener(shareData, shareListener);
            ShareListenerManager.getInstance().onShareStart();
            if (!isAuthorized()) {
                Log.v(logTag, "wb inter loginWB !isAuthorized()");
                startAuthDialog(true, false);
            } else {
                Log.v(logTag, "wb inter loginWB isAuthorized()");
                fetchUserInfo();
            }
        }
    }

    /**
     * 清除所有数据
     */
    public final void clearToken() {
        // Resets every stored field to values isAuthorized() treats as logged out. Storage errors
        // are only printed.
        try {
            PreferenceUtil.getInstance(context);
            PreferenceUtil.putString("access_token", "");
            PreferenceUtil.putLong("expires_in", 0L);
            PreferenceUtil.putString("uid", "");
            PreferenceUtil.putString("name", "");
            PreferenceUtil.putLong("remind_in", 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 授权事件
     */
    static class AuthDialogListener implements WeiboDialogListener {
        final SinaShareHandle weiboWidget;
        boolean isGetUser = false;
        boolean fetchUserInfo = false;

        public AuthDialogListener(SinaShareHandle weiboWidget, boolean isGetUser, boolean fetchUserInfo) {
            this.weiboWidget = weiboWidget;
            this.isGetUser = isGetUser;
            this.fetchUserInfo = fetchUserInfo;
        }

        /**
         * A non-empty code is exchanged for a token at the OAuth endpoint with forcelogin set, and
         * the dialog shows while that request runs.
         */
        @Override
        public final void onComplete(final Bundle values) {
            Log.d(weiboWidget.logTag, "AuthDialogListener onComplete");
            ((Activity) weiboWidget.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (values != null) {
                        String code = values.getString("code");
                        if (!TextUtils.isEmpty(code)) {
                            weiboWidget.showDialog();
                            String url = "https://open.weibo.cn/oauth2/access_token";
                            WeiboParameters params = new WeiboParameters();
                            params.put("client_id", ShareConfig.getAppKey());
                            params.put("client_secret", ShareConfig.getAppSecret());
                            params.put("grant_type", "authorization_code");
                            params.put("code", code);
                            params.put("redirect_uri", ShareConfig.getRedirectUrl());
                            params.put("forcelogin", "true");
                            new AsyncWeiboRunner(Weibo.getInstance()).request(weiboWidget.context, url, params, "POST",
                                    new GetTokenListener(weiboWidget, isGetUser, fetchUserInfo));
                        }
                    }
                }
            });
        }

        @Override
        public final void onError(final DialogError e) {
            // A failure of the authorization dialog clears any stored token and is reported as a
            // new WeiboException, not as the DialogError itself.
            Log.d(weiboWidget.logTag, "AuthDialogListener onError");
            ((Activity) weiboWidget.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    e.printStackTrace();
                    weiboWidget.clearToken();
                    ShareListenerManager.getInstance().onError(new WeiboException("get sina code fail"));
                }
            });
        }

        @Override
        public final void onCancel() {
            ((Activity) weiboWidget.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A cancel is forwarded without touching the stored token or the dialog.
                    ShareListenerManager.getInstance().onCancel();
                }
            });
        }

        @Override
        public final void onException(final WeiboException e) {
            Log.d(weiboWidget.logTag, "AuthDialogListener onWeiboException");
            ((Activity) weiboWidget.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareListenerManager.getInstance().onError(e);
                }
            });
        }
    }

    /**
     * 获取token事件
     */
    static class GetTokenListener implements AsyncWeiboRunner.RequestListener {
        final SinaShareHandle weiboWidget;
        boolean isGetUser = false;
        boolean fetchUserInfo = false;

        public GetTokenListener(SinaShareHandle weiboWidget, boolean isGetUser, boolean fetchUserInfo) {
            this.weiboWidget = weiboWidget;
            this.isGetUser = isGetUser;
            this.fetchUserInfo = fetchUserInfo;
        }

        @Override
        public final void onError(final WeiboException e) {
            // A failed exchange dismisses the dialog and clears stored credentials, so
            // isAuthorized() stays false.
            Log.d(weiboWidget.logTag, "GetTokenListener onError ");
            ((Activity) weiboWidget.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (weiboWidget.dialog != null) {
                        weiboWidget.dialog.dismiss();
                    }
                    weiboWidget.clearToken();
                    ShareListenerManager.getInstance().onError(e);
                }
            });
        }

        @Override
        public final void onComplete(final String response) {
            Log.d(weiboWidget.logTag, "GetTokenListener onComplete");
            ((Activity) weiboWidget.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty body is reported as a token failure and nothing is stored.
                    if (TextUtils.isEmpty(response)) {
                        ShareListenerManager.getInstance().onError(new WeiboException("get sina token fail"));
                        return;
                    }
                    try {
                        PreferenceUtil.getInstance(weiboWidget.context);
                        // The body is parsed once for each stored field. The response's expires_in
                        // and remind_in are in seconds and are saved as absolute times, so
                        // expires_in 3600 received at time t becomes t + 3,600,000. A body that is
                        // not JSON only prints a trace here, then fails again below and is
                        // reported as a token failure.
                        PreferenceUtil.putString("access_token",
                                new JSONObject(response).optString("access_token"));
                        PreferenceUtil.putLong(
                                "expires_in",
                                System.currentTimeMillis()
                                        + new JSONObject(response).optLong("expires_in") * 1000);
                        PreferenceUtil.putString("uid",
                                new JSONObject(response).optString("uid"));
                        PreferenceUtil.putLong(
                                "remind_in",
                                System.currentTimeMillis()
                                        + new JSONObject(response).optLong("remind_in") * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The token is also installed in the Weibo singleton, so fetchUserInfo and
                        // doShare find it without calling restoreToken.
                        JSONObject jobj = new JSONObject(response);
                        String ACCESS_TOKEN = jobj.optString("access_token");
                        long expires = jobj.optLong("expires_in");
                        AccessToken accessToken = new AccessToken(ACCESS_TOKEN, ShareConfig.getAppSecret());
                        accessToken.setExpiresAt(System.currentTimeMillis() + expires * 1000);
                        Weibo.getInstance().setAccessToken(accessToken);

                        ((Activity) weiboWidget.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Login only fetches user info. A share may fetch user info first,
                                // and then posts once it is back, so only the post reports to the
                                // share listener.
                                if (isGetUser) {
                                    weiboWidget.fetchUserInfo();
                                } else if (fetchUserInfo) {
                                    weiboWidget.shareAfterUserInfo = true;
                                    weiboWidget.fetchUserInfo();
                                } else {
                                    weiboWidget.doShare();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ShareListenerManager.getInstance().onError(new WeiboException("get sina token fail"));
                    }
                }
            });
        }
    }

    static class LogoutListener implements AsyncWeiboRunner.RequestListener {
        final SinaShareHandle weiboWidget;

        LogoutListener(SinaShareHandle weiboWidget) {
            this.weiboWidget = weiboWidget;
        }

        @Override
        public final void onError(final WeiboException e) {
            ((Activity) weiboWidget.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareListenerManager.getInstance().onError(e);
                }
            });
        }

        @Override
        public final void onComplete(final String response) {
            ((Activity) weiboWidget.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(response)) {
                        ShareListenerManager.getInstance().onError(new WeiboException("get sina token fail"));
                        return;
                    }
                    try {
                        // A missing result field counts as success; in that case the token is
                        // cleared again and the response is forwarded.
                        if (new JSONObject(response).optBoolean("result", true)) {
                            weiboWidget.clearToken();
                            ShareListenerManager.getInstance().onComplete(response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ShareListenerManager.getInstance().onError(new WeiboException("get sina token fail"));
                    }
                }
            });
        }
    }

    /**
     * 获取用户信息事件
     */
    static class GetUsrInfoListener implements AsyncWeiboRunner.RequestListener {
        final SinaShareHandle weiboWidget;

        /**
         * Saves the screen name that getUserName() returns, then posts the share that waits for it,
         * or else closes the dialog.
         */
        GetUsrInfoListener(SinaShareHandle weiboWidget) {
            this.weiboWidget = weiboWidget;
        }

        @Override
        public final void onError(final WeiboException e) {
            Log.d(weiboWidget.logTag, "GetUsrInfoListener onError");
            ((Activity) weiboWidget.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (weiboWidget.dialog != null) {
                        weiboWidget.dialog.dismiss();
                    }
                    weiboWidget.clearToken();
                    weiboWidget.shareAfterUserInfo = false;
                    ShareListenerManager.getInstance().onError(e);
                }
            });
        }

        @Override
        public final void onComplete(final String response) {
            ((Activity) weiboWidget.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(weiboWidget.logTag, "GetUsrInfoListener onComplete");
                    // If parsing fails, the previously stored name is kept and the flow still
                    // continues.
                    try {
                        PreferenceUtil.getInstance(weiboWidget.context);
                        PreferenceUtil.putString("name",
                                new JSONObject(response).optString("name"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The flag is reset before doShare, so a later login's user-info reply
                    // completes normally instead of posting again. The dialog stays up for
                    // SinaShareListener to dismiss.
                    if (weiboWidget.shareAfterUserInfo) {
                        weiboWidget.shareAfterUserInfo = false;
                        weiboWidget.doShare();
                        return;
                    }
                    if (weiboWidget.dialog != null) {
                        weiboWidget.dialog.dismiss();
                    }
                    ShareListenerManager.getInstance().onComplete(response);
                }
            });
        }
    }
}
