package com.dangdang.original.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengStatistics {
    private static boolean disabled = false;
    public static void enable() {
        disabled = false;
    }
    public static void onResume(Context context) {
        if(!disabled) {
            MobclickAgent.b(context);
        }
    }
    public static void recordEvent(Context context, String imgListPageLeave) {
        if(!disabled) {
            MobclickAgent.a(context, imgListPageLeave);
        }
    }
    public static void startPage(String pageName) {
        if(!disabled) {
           MobclickAgent.a(pageName);
        }
    }
    public static void setDebugMode(boolean debug) {
        if(disabled) {
            MobclickAgent.a(false);
        }else {
            MobclickAgent.a(debug);
        }
    }
    public static void flush() {
        if(!disabled) {
            MobclickAgent.a();
        }
    }
    public static void onPause(Context context) {
        if(!disabled) {
            MobclickAgent.a(context);
        }
    }
    public static void endPage(String pageName) {
        if(!disabled) {
            MobclickAgent.b(pageName);
        }
    }
}
