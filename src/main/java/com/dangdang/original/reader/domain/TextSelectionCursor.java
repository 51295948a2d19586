package com.dangdang.original.reader.domain;

import android.content.Context;

import com.dangdang.zframework.utils.DRUiUtility;

/**
 * The selection handle being dragged, if any. A handle's hit box is getWidth wide, centred on
 * the handle, and getHeight tall, hanging from the top of its text line.
 */
public enum TextSelectionCursor {
    None, Left, Right;

    public static int getWidth(Context context) {
        return (int) (24 * DRUiUtility.getInstance(context).getDensity());
    }

    public static int getHeight(Context context) {
        return (int) (32 * DRUiUtility.getInstance(context).getDensity());
    }
}
