/*
 * Serializable record of one purchase entry in which every value, including money, date and time,
 * is a String, so no arithmetic or ordering happens here and callers must parse as needed. It has
 * no toString override, so logging shows the default Object form.
 */
package com.dangdang.original.personal.domain;

import java.io.Serializable;

public class PurchasedRecord implements Serializable {

	private static final long serialVersionUID = 1L;
	private String recordContent;
	private String recordDate;
	private String recordMoney;
	private String recordTime;
	private String recordTypeDownload;

	public String getRecordContent() {
		return recordContent;
	}

	public String getRecordDate() {
		return recordDate;
	}

	public String getRecordMoney() {
		return recordMoney;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public String getRecordTypeDownload() {
		return recordTypeDownload;
	}

	public void setRecordContent(String recordContent) {
		this.recordContent = recordContent;
	}

	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}

	public void setRecordMoney(String recordMoney) {
		this.recordMoney = recordMoney;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	public void setRecordTypeDownload(String recordTypeDownload) {
		this.recordTypeDownload = recordTypeDownload;
	}

}
