/*
 * Serializable page of ConsumerDeposit entries with a count and two date fields. Unlike the
 * bought-list holders, systemDate here is a primitive long and the count is named totalCount, so
 * code reading several holders cannot treat them interchangeably.
 */
package com.dangdang.original.personal.domain;

import java.io.Serializable;
import java.util.List;

public class ConsumerDepositHolder implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<ConsumerDeposit> consumerDeposits;

	private String currentDate;

	/**
	 * Primitive long, so it reads 0 when never set, not null.
	 */
	private long systemDate;

	private int totalCount;

	public List<ConsumerDeposit> getConsumerDeposits() {
		return consumerDeposits;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public long getSystemDate() {
		return systemDate;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setConsumerDeposits(List<ConsumerDeposit> consumerDeposits) {
		this.consumerDeposits = consumerDeposits;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	public void setSystemDate(long systemDate) {
		this.systemDate = systemDate;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	@Override
	public String toString() {
		return "ConsumerDepositHolder [consumerDeposits=" + consumerDeposits
				+ ", currentDate=" + currentDate + ", systemDate=" + systemDate
				+ ", totalCount=" + totalCount + "]";
	}

	
}
