/*
 * Carries the account fields common to every user kind as plain properties.
 */
package com.dangdang.original.common.domain;

import java.io.Serializable;

/**
 * The user fields every account kind has. Field names are the JSON keys.
 */
public class BaseUser implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Identifies the customer; kept as a String, unparsed.
	 */
	private String custId;
	private String username;
	private String userImgUrl;

	public String getCustId() {
		return custId;
	}

	public String getUserImgUrl() {
		return userImgUrl;
	}

	public String getUsername() {
		return username;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public void setUserImgUrl(String userImgUrl) {
		this.userImgUrl = userImgUrl;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
