/*
 * Adds reading-side data to BaseBook: a page count, a file path, a book format code, a source
 * value and a whole-book flag, each exposed through plain accessors.
 */
package com.dangdang.original.reader.domain;

import com.dangdang.original.common.domain.BaseBook;

/**
 * 阅读对应的BOOK基类
 */
public class BaseReadBook extends BaseBook {
	private static final long serialVersionUID = 1L;

	protected int mPageCount;// 总页数

	/**
	 * The expected values are the BOOKTYPE_ constants below, but setBookType stores any int
	 * without checking.
	 */
	protected int bookType;//1：第三方epub书，2：drm的epub书，3：txt书，4：pdf

	protected String bookPath;

	protected int from;

	/**
	 * The expected values are IS_FULL_FALSE and IS_FULL_TRUE, but any other int is stored as
	 * given.
	 */
	protected int isFull; //0:不是全本，1：是全本

	// 书的类型（bookType）的值
	public static final int BOOKTYPE_THIRD_EPUB = 1;
	public static final int BOOKTYPE_DD_DRM_EPUB = 2;
	public static final int BOOKTYPE_DD_TXT = 3;
	public static final int BOOKTYPE_DD_PDF = 4;

	// 是否全本（isFull）的值
	public static final int IS_FULL_FALSE = 0;
	public static final int IS_FULL_TRUE = 1;

	public String getBookPath() {
		return bookPath;
	}

	public int getBookType() {
		return bookType;
	}

	public int getFrom() {
		return from;
	}

	public int getIsFull() {
		return isFull;
	}

	/**
	 * This accessor pair is named pageCount while the field it reads and writes is mPageCount.
	 */
	public int getPageCount() {
		return mPageCount;
	}

	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public void setIsFull(int isFull) {
		this.isFull = isFull;
	}

	public void setPageCount(int pageCount) {
		this.mPageCount = pageCount;
	}
}
