/*
 * Flags repeated taps by comparing the current time with the last call's time, held in one static
 * field for all callers.
 */
package com.dangdang.zframework.utils;

/**
 * 防止控件双击导致多次操作
 */
public class ClickUtil
{
    private static long lastClickTime;
    public static boolean isFastClick()
    {
        long time = System.currentTimeMillis();  
        long timeD = time - lastClickTime;
        // Example: calls at 1000 ms and then 1300 ms give a 300 ms gap, so the result is true. A
        // gap of zero or less, such as after a clock change, counts as a slow click.
        if ( 0 < timeD && timeD < 500) 
        {   
            lastClickTime = time;   
            return true;   
        }   
        lastClickTime = time;   
        return false;   
    }
}
