/*
 * A serializable record of one personal message: the sender's nickname, id and avatar, the
 * creation date, the text, a title that contains the amount, and a flag that shows a share button.
 * Each field has a plain getter and setter, and toString prints them all.
 */
package com.dangdang.original.personal.domain;

import java.io.Serializable;

/**
 * 一条个人消息
 */
public class MessageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String nickname;

	private long creationDate;

	/**
	 * URL-encoded text.
	 */
	private String description;

	/**
	 * Contains the amount as text, which the list highlights.
	 */
	private String title;

	/**
	 * The number whose text the title contains.
	 */
	private int amount;

	/**
	 * Identifies the sender, whose nickname and avatar are also held here.
	 */
	private String senderCustId;

	/**
	 * 1 shows the share button.
	 */
	private int openSharetype;

	/**
	 * The sender's avatar.
	 */
	private String imagUrl;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(long creationDate) {
		this.creationDate = creationDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getSenderCustId() {
		return senderCustId;
	}

	public void setSenderCustId(String senderCustId) {
		this.senderCustId = senderCustId;
	}

	public int getOpenSharetype() {
		return openSharetype;
	}

	public void setOpenSharetype(int openSharetype) {
		this.openSharetype = openSharetype;
	}

	public String getImagUrl() {
		return imagUrl;
	}

	public void setImagUrl(String imagUrl) {
		this.imagUrl = imagUrl;
	}

	@Override
	public String toString() {
		return "MessageInfo [nickname=" + nickname + ", creationDate=" + creationDate + ", description="
				+ description + ", title=" + title + ", amount=" + amount + ", senderCustId=" + senderCustId
				+ ", openSharetype=" + openSharetype + ", imagUrl=" + imagUrl + "]";
	}
}
