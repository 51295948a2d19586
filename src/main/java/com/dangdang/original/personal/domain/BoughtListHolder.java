/*
 * Serializable holder for one result of Bought entries plus current and system date strings and an
 * int total; it mirrors BoughtDetailListHolder field for field and differs only in the element
 * type of its list.
 */
package com.dangdang.original.personal.domain;

import java.io.Serializable;
import java.util.List;

public class BoughtListHolder implements Serializable {
	private List<Bought> boughtList;

	private String currentDate;

	private String systemDate;

	private int total;

	public List<Bought> getBoughtList() {
		return boughtList;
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

	public void setBoughtList(List<Bought> boughtList) {
		this.boughtList = boughtList;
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
		// Prints under the label BoughtHolder; each element's own toString supplies the list text.
		return "BoughtHolder [boughtList=" + boughtList + ", currentDate="
				+ currentDate + ", systemDate=" + systemDate + ", total="
				+ total + "]";
	}

}
