/*
 * A serializable record of one bought book: its ids, its title, the two prices paid, an update
 * time and a flag that decides what a tap on it does. It is plain data: each field has a getter
 * and a setter, and toString prints every field.
 */
package com.dangdang.original.personal.domain;

import java.io.Serializable;

/**
 * 已购书籍记录
 */
public class Bought implements Serializable {
	/**
	 * Fixed so that objects written before a change to the fields can still be read back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Identifies this purchase record, as apart from the book's saleId.
	 */
	private String boughtId;

	private String saleId;

	private String mediaTitle;

	/**
	 * 金铃铛
	 */
	private int payMainPrice;

	/**
	 * 银铃铛
	 */
	private int paySubPrice;

	private long updateTime;

	/**
	 * 0 opens the order details; 1 fetches the sale and downloads it.
	 */
	private int wholeFlag;

	public String getBoughtId() {
		return boughtId;
	}

	public void setBoughtId(String boughtId) {
		this.boughtId = boughtId;
	}

	public String getSaleId() {
		return saleId;
	}

	public void setSaleId(String saleId) {
		this.saleId = saleId;
	}

	public String getMediaTitle() {
		return mediaTitle;
	}

	public void setMediaTitle(String mediaTitle) {
		this.mediaTitle = mediaTitle;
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

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getWholeFlag() {
		return wholeFlag;
	}

	public void setWholeFlag(int wholeFlag) {
		this.wholeFlag = wholeFlag;
	}

	@Override
	public String toString() {
		return "Bought [boughtId=" + boughtId + ", saleId=" + saleId + ", mediaTitle=" + mediaTitle
				+ ", payMainPrice=" + payMainPrice + ", paySubPrice=" + paySubPrice + ", updateTime="
				+ updateTime + ", wholeFlag=" + wholeFlag + "]";
	}
}
