/*
 * Wraps the Umeng MobclickAgent analytics calls in static methods that each check one shared
 * disabled flag first, so a single switch turns every session, page and event report into a no-op.
 */
package com.dangdang.original.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengStatistics {
    /**
     * Read by every method; when true, each one skips the agent except setDebugMode, which still
     * runs but forces debug off.
     */
    private static boolean disabled = false;
    public static void enable() {
        disabled = false;
    }
    public static void onResume(Context context) {
        if(!disabled) {
            MobclickAgent.onResume(context);
        }
    }
    /**
     * The second argument is passed unchanged as the event id.
     */
    public static void recordEvent(Context context, String imgListPageLeave) {
        if(!disabled) {
            MobclickAgent.onEvent(context, imgListPageLeave);
        }
    }
    public static void startPage(String pageName) {
        if(!disabled) {
           MobclickAgent.onPageStart(pageName);
        }
    }
    public static void setDebugMode(boolean debug) {
        if(disabled) {
            MobclickAgent.setDebugMode(false);
        }else {
            MobclickAgent.setDebugMode(debug);
        }
    }
    public static void flush(Context context) {
        if(!disabled) {
            MobclickAgent.flush(context);
        }
    }
    public static void onPause(Context context) {
        if(!disabled) {
            MobclickAgent.onPause(context);
        }
    }
    public static void endPage(String pageName) {
        if(!disabled) {
            MobclickAgent.onPageEnd(pageName);
        }
    }
}
