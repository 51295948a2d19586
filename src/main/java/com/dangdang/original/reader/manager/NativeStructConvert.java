/*
 * Converts between Android graphics types and BaseJniWarp's JNI structs: a Point becomes an
 * EPoint, and each ERect becomes a Rect, keeping the array order.
 */
package com.dangdang.original.reader.manager;

import android.graphics.Point;
import android.graphics.Rect;

import com.dangdang.reader.dread.jni.BaseJniWarp;

public class NativeStructConvert {
	
	public static BaseJniWarp.EPoint toEPoint(Point point) {
		BaseJniWarp.EPoint ep = new BaseJniWarp.EPoint();
		ep.x = point.x;
		ep.y = point.y;
		return ep;
	}
	
	public static Rect[] toRects(BaseJniWarp.ERect... ers) {
		Rect[] rs = new Rect[ers.length];
		int i = 0;
		for (BaseJniWarp.ERect er : ers) {
			Rect r = new Rect();
			// The (int) casts drop any fractional part of an edge, truncating toward zero.
			r.left = (int) er.left;
			r.top = (int) er.top;
			r.right = (int) er.right;
			r.bottom = (int) er.bottom;
			rs[i++] = r;
		}
		return rs;
	}
}
