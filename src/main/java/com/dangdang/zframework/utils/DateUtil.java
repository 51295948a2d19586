/*
 * Formats a millisecond timestamp with a caller-supplied pattern. An invalid pattern yields an
 * empty string.
 */
package com.dangdang.zframework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 * 
 */
public class DateUtil {
	
	/**
	 * 根据时间戳按指定格式返回日期字符串，失败时返回空字符串
	 */
	public static String formatDate(long time, String format) {
		String result = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			result = sdf.format(new Date(time));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
