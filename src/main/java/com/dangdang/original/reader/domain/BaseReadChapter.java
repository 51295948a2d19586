/*
 * Extends BaseChapter with the chapter's start and end positions within the whole book, stored as
 * given with no check that start precedes end.
 */
package com.dangdang.original.reader.domain;

import com.dangdang.original.common.domain.BaseChapter;

/**
 * 图书CHAPTER基类
 */
public class BaseReadChapter extends BaseChapter {

	protected int startIndexInBook;
    protected int endIndexInBook;
	
    
	public int getEndIndexInBook() {
		return endIndexInBook;
	}
	public int getStartIndexInBook() {
		return startIndexInBook;
	}
	
	public void setEndIndexInBook(int endIndexInBook) {
		this.endIndexInBook = endIndexInBook;
	}
	public void setStartIndexInBook(int startIndexInBook) {
		this.startIndexInBook = startIndexInBook;
	}
}
