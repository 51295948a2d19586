/*
 * Provides BigDecimal-based division helpers that round to one decimal place.
 */
package com.dangdang.zframework.utils;

import java.math.BigDecimal;

/**
 * 数学基本运算类
 * 
 */

public class MathExtendUtil {	
	
	/**
	 * 字节单位转兆字节单位
	 * */
	public static double toMegabytes(double bytes){
		// Double.toString avoids the exact binary expansion of the double. Example: 1572864 bytes
		// / 1048576 gives 1.5. With half-even rounding, 1.25 becomes 1.2.
		BigDecimal filesize = new BigDecimal(Double.toString(bytes));
		BigDecimal megabyte = new BigDecimal(Double.toString(1024 * 1024));
		return filesize.divide(megabyte, 1, BigDecimal.ROUND_HALF_EVEN)
				.doubleValue();
	}
	
	/**
	 * 除法计算
	 * */
	public static String divide(String dividend,String divisor){
		// Both strings must parse as decimals, and a zero divisor throws ArithmeticException.
		// Example: "10" and "4" give "2.5".
		return new BigDecimal(dividend).divide(new BigDecimal(divisor),1, BigDecimal.ROUND_HALF_EVEN).toString();
	}
	
	/**
	 * 毫秒值转换为天数
	 * 
	 * */
	public static double toDays(double millis){
		// This divide overload keeps the scale of the exact BigDecimal built from millis instead
		// of fixing one decimal place.
		return new BigDecimal(Double.valueOf(millis)).divide(new BigDecimal(Double.valueOf(3600*24*1000)), 1).doubleValue();
	}
}
