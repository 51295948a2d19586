/*
 * Holds the app's environment settings and the server, web and storage locations that depend on
 * them. currentEnv is fixed to online, so isTestEnv is false and the host getters use currentEnv.
 * Only when isTestEnv is true do they read the environment chosen in OriginalConfigManager. The
 * static API URLs are built once, during class initialization, from those getters.
 */
package com.dangdang.original;

import android.content.Context;

import com.dangdang.original.common.manager.OriginalConfigManager;

public class OriginalConfig {

    public static String testEnv = "test";
    public static String stagingEnv = "staging";
    public static String onlineEnv = "online";
    public static String currentEnv = onlineEnv;
    /**
     * Copies currentEnv at class initialization; a later change to currentEnv does not affect it.
     */
    public static String DEFAULT_ENVIRONMENT = currentEnv;

    public static String downloadUrl = "http://ebook.example/block_mobileClient_download.htm";
    public static String readerUrl = "http://ebook.example/webReader/min/index.html?pid=";
    public static String redBagLoginUrl = "http://ebook.example/block_yc_new_redbag_login.htm?";
    public static String redBagUrl = "http://10.255.223.149/h5test/orginial/yc_redBag.html?";

    /**
     * Must stay declared above mediaApiUrl and mobileApiUrl, because static fields initialize in
     * source order and the host getters read it.
     */
    public static boolean isTestEnv = currentEnv.equals(testEnv) ? true : false;

    public static String getMediaHost() {
        String host = null;
        // Outside the test build the saved environment is ignored.
        String env = isTestEnv ? OriginalConfigManager.getInstance().getEnvironment() : currentEnv;

        // Any unrecognized environment falls through to the online host.
        if (env.equals(testEnv)) {
            host = "http://10.255.223.149";
        } else if (env.equals(stagingEnv)) {
            host = "http://ebook.example";
        } else {
            host = "http://ebook.example";
        }

        return host;
    }

    /**
     * Computed once when the class loads, so a later change of environment does not update it.
     */
    public static String mediaApiUrl = getMediaHost() + "/media/api.go?";

    public static String getMobileHost() {
        String host = null;
        String env = isTestEnv ? OriginalConfigManager.getInstance().getEnvironment() : currentEnv;

        if (env.equals(testEnv)) {
            host = "http://10.255.223.131";
        } else if (env.equals(stagingEnv)) {
            host = "http://172.16.248.28";
        } else {
            host = "http://ebook.example";
        }

        return host;
    }

    /**
     * Fixed at class load, like mediaApiUrl.
     */
    public static String mobileApiUrl = getMobileHost() + "/mobile/api2.do?";

    public static String getPublicDir(Context context) {
        return context.getFilesDir().toString() + "/" + "public";
    }

    public static String getPrivateDir(Context context) {
        // The directory segment is used as written ("priave").
        return context.getFilesDir().toString() + "/" + "priave";
    }

    public static String getFontDirName() {
        return isTestEnv ? "freefont" : "AndroidV4_freefont";
    }

    public static String getRedBagUrl() {
        // Test builds use redBagUrl; all others use the login URL.
        return isTestEnv ? redBagUrl : redBagLoginUrl;
    }
}
