/*
 * Caches up to 10 point lists per BarragePointKey in one shared LRU cache, whose clearAll also
 * empties BarrageCache.
 */
package com.dangdang.original.reader.cache.impl;

import android.support.v4.util.LruCache;

import com.dangdang.original.reader.domain.BarragePointKey;
import com.dangdang.zframework.log.LogM;

import java.util.List;

public class BarragePointCache extends LruCache<BarragePointKey, List<Integer>> {
	private static BarragePointCache instance;
	private BarrageCache barrageCache;
	
	private BarragePointCache() {
		super(10);
		// Captures the BarrageCache instance current at construction, and clearAll acts on that
		// instance.
		barrageCache = BarrageCache.getInstance();
	}
	
	public static BarragePointCache getInstance() {
		if (instance == null) {
			instance = new BarragePointCache();
		}
		return instance;
	}

	@Override
	protected int sizeOf(BarragePointKey key, List<Integer> value) {
		return 1;
	}

	public final List<Integer> getPoints(BarragePointKey mKey) {
		return get(mKey);
	}

	public final void clearAll() {
		// Evicting first runs entryRemoved on every entry, which clears the lists. Then the
		// barrage lists go, and the singleton is dropped so the next getInstance builds a new
		// cache.
		evictAll();
		barrageCache.clearAll();
		instance = null;
	}
	
	@Override
	protected void entryRemoved(boolean evicted, BarragePointKey key, List<Integer> oldValue,
			List<Integer> newValue) {
		super.entryRemoved(evicted, key, oldValue, newValue);
		if (key != null && oldValue != null && oldValue != newValue) {
			String log = "entryRemoved , key=" + key + ",list=" + oldValue;
			LogM.debug(getClass().getSimpleName(), log);
			oldValue.clear();
		}
	}
}
