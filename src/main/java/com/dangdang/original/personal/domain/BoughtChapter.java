/*
 * A serializable record of one chapter within a purchase: its id, its title and the two prices
 * paid for it. Each field has a getter and a setter, and toString prints them all.
 */
package com.dangdang.original.personal.domain;

import java.io.Serializable;

/**
 * 一笔购买中的一个章节
 */
public class BoughtChapter implements Serializable {
	private static final long serialVersionUID = 1L;

	private String chapterId;

	private String chapterTitle;

	/**
	 * Integer rather than int, so a missing price stays null; toString then prints "null".
	 */
	private Integer payMainPrice;

	private Integer paySubPrice;

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterTitle() {
		return chapterTitle;
	}

	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	public Integer getPayMainPrice() {
		return payMainPrice;
	}

	public void setPayMainPrice(Integer payMainPrice) {
		this.payMainPrice = payMainPrice;
	}

	public Integer getPaySubPrice() {
		return paySubPrice;
	}

	public void setPaySubPrice(Integer paySubPrice) {
		this.paySubPrice = paySubPrice;
	}

	@Override
	public String toString() {
		return "BoughtChapter [chapterId=" + chapterId + ", chapterTitle=" + chapterTitle
				+ ", payMainPrice=" + payMainPrice + ", paySubPrice=" + paySubPrice + "]";
	}
}
