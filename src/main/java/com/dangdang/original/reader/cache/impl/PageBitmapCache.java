package com.dangdang.original.reader.cache.impl;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.dangdang.original.reader.domain.PageBitmap;
import com.dangdang.original.reader.domain.PageKey;
import com.dangdang.zframework.log.LogM;

public class PageBitmapCache extends LruCache<PageKey, PageBitmap> {

	private PageBitmapCache(int maxSize) {
		super(maxSize);
		LogM.debug("PageBitmapCache", "cacheSize = " + maxSize);
	}

	/**
	 * Budget is one eighth of the maximum heap in KB, e.g. a 256 MB heap gives 32768 KB.
	 */
	private PageBitmapCache() {
		//获取App可用的内存大小
		this((int)(Runtime.getRuntime().maxMemory() / 1024) / 8);
	}
	
	private static PageBitmapCache instance;
	public static PageBitmapCache getInstance() {
		if (instance == null) {
			instance = new PageBitmapCache();
		}
		return instance;
	}

	/**
	 * Measured in KB to match the budget unit; a bitmap under 1 KB counts as 0.
	 */
	@Override
	protected int sizeOf(PageKey key, PageBitmap value) {
		Bitmap bitmap = value.getBitmap();
		return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
	}

	private void log(String text) {
		LogM.debug(getClass().getSimpleName(), text);
	}
	
	public final PageBitmap getBitmap(PageKey k) {
		return get(k);
	}
	
	public final void putBitmap(PageKey k, PageBitmap b) {
		put(k, b);
	}

	public final void clearAll() {
		evictAll();
		log("clear all");
	}

	public final void release() {
		clearAll();
		instance = null;
		System.gc();
	}

	/**
	 * Also runs on remove and on replacement by put, so free() is called on the old page unless
	 * the same page is put again; a
	 * PageBitmap fetched earlier must not be used after its key leaves.
	 */
	@Override
	protected void entryRemoved(boolean evicted, PageKey key, PageBitmap oldValue, PageBitmap newValue) {
		super.entryRemoved(evicted, key, oldValue, newValue);
		log("entryRemoved evicted=" + evicted + ",key=" + key + ",oldValue=" + oldValue + ",newValue=" + newValue);
		if (oldValue != null && oldValue != newValue) {
			log("recyle bitmap ");
			oldValue.free();
		}
	}
}
