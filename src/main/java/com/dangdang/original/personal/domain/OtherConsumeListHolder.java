/*
 * Serializable page of OtherConsume entries with current and system date strings and an int total,
 * in the same shape as BoughtListHolder.
 */
package com.dangdang.original.personal.domain;

import java.io.Serializable;
import java.util.List;

public class OtherConsumeListHolder implements Serializable {
	private static final long serialVersionUID = 1L;

	private String currentDate;

	/**
	 * The accessor names keep the spelling otherCounsumeList, so bean-based mappers see a property
	 * by that exact name.
	 */
	private List<OtherConsume> otherCounsumeList;

	private String systemDate;

	private int total;

	public String getCurrentDate() {
		return currentDate;
	}

	public List<OtherConsume> getOtherCounsumeList() {
		return otherCounsumeList;
	}

	public String getSystemDate() {
		return systemDate;
	}

	public int getTotal() {
		return total;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	public void setOtherCounsumeList(List<OtherConsume> otherCounsumeList) {
		this.otherCounsumeList = otherCounsumeList;
	}

	public void setSystemDate(String systemDate) {
		this.systemDate = systemDate;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	@Override
	public String toString() {
		// Prints under the class name with the list first, relying on OtherConsume.toString for
		// each element.
		return "OtherConsumeListHolder [otherCounsumeList="
				+ otherCounsumeList + ", currentDate=" + currentDate
				+ ", systemDate=" + systemDate + ", total=" + total + "]";
	}

}
