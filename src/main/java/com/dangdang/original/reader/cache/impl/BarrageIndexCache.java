/*
 * Remembers an integer index per BarrageKey in a shared LRU cache of 30 entries, and reports 0 for
 * keys it does not hold.
 */
package com.dangdang.original.reader.cache.impl;

import android.support.v4.util.LruCache;

import com.dangdang.original.reader.domain.BarrageKey;
import com.dangdang.zframework.log.LogM;

public class BarrageIndexCache extends LruCache<BarrageKey, Integer> {

	private static BarrageIndexCache instance;

	private BarrageIndexCache() {
		super(30);
	}

	public static BarrageIndexCache getInstance() {
		if (instance == null) {
			instance = new BarrageIndexCache();
		}
		return instance;
	}

	@Override
	protected int sizeOf(BarrageKey key, Integer value) {
		return 1;
	}

	public final Integer getIndex(BarrageKey k) {
		// A missing or evicted key yields 0, so callers cannot tell a key that was never stored
		// from a stored 0.
		Integer index = get(k);
		if (index == null) {
			index = 0;
		}
		LogM.debug(getClass().getSimpleName(), "k=" + k + ",v=" + index);
		return index;
	}

	public final void putIndex(BarrageKey k, Integer index) {
		put(k, index);
	}

	public final void clearAll() {
		evictAll();
	}

	public final boolean removeIndex(BarrageKey k) {
		// Returns true whether or not the key was present.
		remove(k);
		return true;
	}

	public final void release() {
		evictAll();
		instance = null;
	}
}
