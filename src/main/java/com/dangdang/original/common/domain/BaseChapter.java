package com.dangdang.original.common.domain;

import java.io.Serializable;

/**
 * Fields shared by the chapters of every book kind. Field names are the JSON keys.
 */
public class BaseChapter implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String id;
	protected String title;
	protected String chapterPath;
	protected int index;
	/**
	 * 1 when the chapter can be read without buying it.
	 */
	protected int isFree;
	protected int pageCount;
	protected int wordCnt;

	public String getChapterPath() {
		return chapterPath;
	}

	public String getId() {
		return id;
	}

	public int getIndex() {
		return index;
	}

	public int getIsFree() {
		return isFree;
	}

	public int getPageCount() {
		return pageCount;
	}

	public String getTitle() {
		return title;
	}

	public int getWordCnt() {
		return wordCnt;
	}

	public void setChapterPath(String chapterPath) {
		this.chapterPath = chapterPath;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWordCnt(int wordCnt) {
		this.wordCnt = wordCnt;
	}
}
