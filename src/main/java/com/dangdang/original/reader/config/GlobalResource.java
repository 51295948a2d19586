/*
 * Lazily loads two drawable bitmaps and shares them app-wide, loading again whenever
 * BitmapUtil.isAvailable rejects the cached field.
 */
package com.dangdang.original.reader.config;

import android.graphics.Bitmap;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.zframework.utils.BitmapUtil;
import com.dangdang.zframework.utils.DRUiUtility;

public class GlobalResource {
    private static Bitmap bitmapOne = null;
    private static Bitmap bitmapTwo = null;
    public static Bitmap getBitmapOne(){
    	// The field is assigned only here, so every caller receives the same Bitmap until it is
    	// judged unavailable.
    	if (!BitmapUtil.isAvailable(bitmapOne)) {
    		bitmapOne = DRUiUtility.getInstance(DDOriginalApp.getInstance()).loadBitmap(R.drawable.dp2px_11_bg);
		}
    	return bitmapOne;
    }
    
    public static Bitmap getBitmapTwo(){
    	if (!BitmapUtil.isAvailable(bitmapTwo)) {
    		bitmapTwo = DRUiUtility.getInstance(DDOriginalApp.getInstance()).loadBitmap(R.drawable.dp2px_4_bg);
		}
    	return bitmapTwo;
    }
}
