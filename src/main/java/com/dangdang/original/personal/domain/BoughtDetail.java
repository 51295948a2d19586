/*
 * A serializable record of one purchase of a bought book: its ids, the order's content, time and
 * type, and the two prices paid. Each field has a plain getter and setter, and toString prints
 * them all.
 */
package com.dangdang.original.personal.domain;

import java.io.Serializable;

/**
 * 一本已购书籍的一笔购买
 */
public class BoughtDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Asks for the chapters of this purchase (getMyBoughtChapterList).
	 */
	private String boughtDetailId;

	/**
	 * The chapter bought, for a purchase of type 1.
	 */
	private String chapterId;

	/**
	 * The order's text as received, printed unchanged by toString.
	 */
	private String orderContent;

	private long orderTime;

	/**
	 * 0: an order of several chapters, 1: one chapter.
	 */
	private int orderType;

	/**
	 * Paid in 金铃铛, as in Bought; paySubPrice is in 银铃铛.
	 */
	private int payMainPrice;

	private int paySubPrice;

	public String getBoughtDetailId() {
		return boughtDetailId;
	}

	public void setBoughtDetailId(String boughtDetailId) {
		this.boughtDetailId = boughtDetailId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getOrderContent() {
		return orderContent;
	}

	public void setOrderContent(String orderContent) {
		this.orderContent = orderContent;
	}

	public long getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(long orderTime) {
		this.orderTime = orderTime;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public int getPayMainPrice() {
		return payMainPrice;
	}

	public void setPayMainPrice(int payMainPrice) {
		this.payMainPrice = payMainPrice;
	}

	public int getPaySubPrice() {
		return paySubPrice;
	}

	public void setPaySubPrice(int paySubPrice) {
		this.paySubPrice = paySubPrice;
	}

	@Override
	public String toString() {
		return "BoughtDetail [boughtDetailId=" + boughtDetailId + ", chapterId=" + chapterId
				+ ", orderContent=" + orderContent + ", orderTime=" + orderTime + ", orderType="
				+ orderType + ", payMainPrice=" + payMainPrice + ", paySubPrice=" + paySubPrice + "]";
	}
}
