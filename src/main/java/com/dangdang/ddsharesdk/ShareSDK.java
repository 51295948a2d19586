package com.dangdang.ddsharesdk;

import android.content.Context;

import com.dangdang.ddsharesdk.util.PreferenceUtil;

/**
 * Set up once at application start.
 */
public class ShareSDK {

    /** Opens the stored share sign-in data (PreferenceUtil keeps the application context). */
    public static void init(Context context) {
        PreferenceUtil.getInstance(context);
    }
}
