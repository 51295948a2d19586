// Stand-in for PushManager of the Baidu push SDK (its jar is not on Maven Central). There is no
// push service here: startWork binds nothing; stopWork/resumeWork only keep the switch that
// isPushEnabled reports, in the app's own preferences.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    private static final String PREFS = "baidu_push_standin";
    private static final String KEY_ENABLED = "enabled";

    public static void startWork(Context context, int loginType, String apiKey) {
    }

    public static boolean isPushEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, true);
    }

    public static void resumeWork(Context context) {
        setEnabled(context, true);
    }

    public static void stopWork(Context context) {
        setEnabled(context, false);
    }

    private static void setEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).commit();
    }
}
