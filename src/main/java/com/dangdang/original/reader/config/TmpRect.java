package com.dangdang.original.reader.config;

import android.graphics.Rect;

public class TmpRect
{
	private int flag;
	private Rect[] rects;

	public final Rect[] getRects()
	{
		return rects;
	}

	/**
	 * The kind of search hit these rects mark; it picks their highlight colour.
	 */
	public final int getType()
	{
		return flag;
	}

	/**
	 * True only when flag is exactly 1. Any other value, including 0, gives false.
	 */
	public final boolean isFlagSet()
	{
		if (flag == 1)
			return true;
		else
			return false;
	}
}
