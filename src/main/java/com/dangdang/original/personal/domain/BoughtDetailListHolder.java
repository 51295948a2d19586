/*
 * Serializable page of bought-detail results: a list of BoughtDetail entries with two date strings
 * and an int total, filled through setters and read back through getters. The setter stores the
 * caller's list reference as given, so later changes by the caller show through.
 */
package com.dangdang.original.personal.domain;

import java.io.Serializable;
import java.util.List;

public class BoughtDetailListHolder implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<BoughtDetail> boughtDetailList;

	private String currentDate;

	private String systemDate;

	private int total;

	public List<BoughtDetail> getBoughtDetailList() {
		return boughtDetailList;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public String getSystemDate() {
		return systemDate;
	}

	public int getTotal() {
		return total;
	}

	public void setBoughtDetailList(List<BoughtDetail> boughtDetailList) {
		this.boughtDetailList = boughtDetailList;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	public void setSystemDate(String systemDate) {
		this.systemDate = systemDate;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	@Override
	public String toString() {
		// The output is labelled BoughtDetailHolder, not the class name, so searches of logged
		// output must use that prefix; a null list prints as null.
		return "BoughtDetailHolder [boughtDetailList=" + boughtDetailList
				+ ", currentDate=" + currentDate + ", systemDate=" + systemDate
				+ ", total=" + total + "]";
	}

}
