package com.dangdang.ddsharesdk;

/**
 * The app's registrations with the share platforms. The values are placeholders: this build has
 * no keys of its own.
 */
public class ShareConfig {

    /** Sina Weibo app key */
    public static String getAppKey() {
        return "YOUR_SINA_APP_KEY";
    }

    /** Sina Weibo app secret */
    public static String getAppSecret() {
        return "YOUR_SINA_APP_SECRET";
    }

    /** Sina Weibo OAuth redirect page */
    public static String getRedirectUrl() {
        return "http://share.example/sina/callback";
    }

    public static String getQQAppId() {
        return "YOUR_QQ_APP_ID";
    }

    public static String getWeixinAppId() {
        return "YOUR_WEIXIN_APP_ID";
    }

    public static String getWeixinAppSecret() {
        return "YOUR_WEIXIN_APP_SECRET";
    }
}
