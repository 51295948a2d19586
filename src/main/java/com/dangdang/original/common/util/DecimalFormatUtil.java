/*
 * Formats a number with at least one integer digit and two decimals, so 3.456 gives "3.46".
 */
package com.dangdang.original.common.util;

import java.text.DecimalFormat;

public class DecimalFormatUtil {

    private static final DecimalFormat formatter = new DecimalFormat();

    public static String formatTwoDecimals(Object v) {
        formatter.applyPattern("#0.00");
        return formatter.format(v);
    }
}
