/*
 * Keeps up to 30 barrage lists per BarrageKey in one shared LRU cache, and empties each list in
 * place when it leaves.
 */
package com.dangdang.original.reader.cache.impl;

import android.support.v4.util.LruCache;

import com.dangdang.original.reader.domain.Barrage;
import com.dangdang.original.reader.domain.BarrageKey;

import java.util.List;

public class BarrageCache extends LruCache<BarrageKey, List<Barrage>> {
	
	private static BarrageCache instance;
	
	private BarrageCache() {
		super(30);
	}
	
	public static BarrageCache getInstance() {
		if (instance == null) {
			instance = new BarrageCache();
		}
		return instance;
	}

	@Override
	protected int sizeOf(BarrageKey key, List<Barrage> value) {
		return 1;
	}

	public final List<Barrage> getBarrages(BarrageKey k) {
		return get(k);
	}

	public final void putBarrages(BarrageKey k, List<Barrage> v) {
		put(k, v);
	}

	public final void clearAll() {
		evictAll();
	}

	/**
	 * Returns true whether or not the key was present.
	 */
	public final boolean removeBarrages(BarrageKey k) {
		remove(k);
		return true;
	}

	public final void release() {
		evictAll();
		instance = null;
	}
	
	@Override
	protected void entryRemoved(boolean evicted, BarrageKey key, List<Barrage> oldValue,
			List<Barrage> newValue) {
		super.entryRemoved(evicted, key, oldValue, newValue);
		if (oldValue != null && oldValue != newValue) {
			oldValue.clear();
		}
	}
}
