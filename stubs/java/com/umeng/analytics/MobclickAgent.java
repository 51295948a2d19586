// Stand-in for MobclickAgent of the Umeng analytics SDK (Maven Central serves no plain jar of it).
// The statistics it would send have no server here, so every call records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void flush(Context context) {
    }
}
