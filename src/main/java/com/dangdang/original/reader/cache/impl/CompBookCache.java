/*
 * A shared singleton maps each chapter to its ChaterInfoHandler, from which page counts are read.
 * clearAll resets every handler before dropping them, and release also discards the singleton.
 */
package com.dangdang.original.reader.cache.impl;

import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.reader.dread.jni.ChaterInfoHandler;

import java.util.Hashtable;
import java.util.Map;

/**
 * 排版电子书的缓存
 */
public class CompBookCache {

	private static CompBookCache instance;

	/**
	 * Hashtable synchronizes single calls and rejects null keys and values.
	 */
	private Map<BaseChapter, ChaterInfoHandler> handlers = null;
	private boolean enabled = true;

	private CompBookCache() {
		handlers = new Hashtable<BaseChapter, ChaterInfoHandler>(); 
	}

	public static CompBookCache getInstance() {
		if (instance == null) {
			instance = new CompBookCache();
		}
		return instance;
	}

	public final int getPageCount(BaseChapter book) {
		// The chapter must be present: a missing key makes get return null, and this line then
		// throws NullPointerException, so check containsChapter first.
		return handlers.get(book).getPageInfos().size();
	}

	public final void putHandler(BaseChapter key, ChaterInfoHandler handler) {
		handlers.put(key, handler);
	}

	public final void clearAll() {
		try {
			for (BaseChapter k : handlers.keySet()) {
				ChaterInfoHandler handler = handlers.get(k);
				if (handler != null) {
					handler.reset();
				}
			}
			handlers.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean containsChapter(BaseChapter key) {
		return handlers.containsKey(key);
	}

	public final void release() {
		clearAll();
		this.handlers = null;
		instance = null;
	}
}
