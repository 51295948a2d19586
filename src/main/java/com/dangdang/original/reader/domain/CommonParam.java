package com.dangdang.original.reader.domain;

import com.dangdang.zframework.utils.DateUtil;

/**
 * Battery level and clock text shown in the page footers; the reader screen keeps them current.
 */
public class CommonParam {
    private static CommonParam instance;

    /**
     * Share of a full charge, 0 to 1.
     */
    private float mBatteryValue = 1.0f;

    private boolean mRefreshTime;

    private String mCurTime = DateUtil.formatDate(System.currentTimeMillis(), "HH:mm");

    private CommonParam() {
    }

    public static synchronized CommonParam getInstance() {
        if (instance == null) {
            instance = new CommonParam();
        }
        return instance;
    }

    public float getmBatteryValue() {
        return mBatteryValue;
    }

    public void setmBatteryValue(float batteryValue) {
        this.mBatteryValue = batteryValue;
    }

    public boolean ismRefreshTime() {
        return mRefreshTime;
    }

    public void setmRefreshTime(boolean refreshTime) {
        this.mRefreshTime = refreshTime;
    }

    public String getmCurTime() {
        return mCurTime;
    }

    public void setmCurTime(String curTime) {
        this.mCurTime = curTime;
    }
}
