/*
 * Builds a book's cache directory path: for id "42" it asks DDFileManager for the "42_1" directory
 * and appends File.separator.
 */
package com.dangdang.original.reader.cache.impl;

import com.dangdang.original.common.util.DDFileManager;

import java.io.File;

/**
 * 书籍缓存处理类
 */
public class BookCacheHandle {
	/** 获取缓存路劲 */
	public static String getCachePath(String bookId){
		String text = DDFileManager.getBookDirPath(bookId + "_1") + File.separator;
		return text;
	}
}
