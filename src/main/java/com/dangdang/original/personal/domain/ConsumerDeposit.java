/*
 * Serializable record of a single deposit by a customer, held entirely in boxed fields so every
 * value can be null when absent. It is a plain carrier: setters store, getters return, and
 * toString prints all ten fields; nothing derives one field from another or checks amounts.
 */
package com.dangdang.original.personal.domain;

import java.io.Serializable;

public class ConsumerDeposit implements Serializable {
	private static final long serialVersionUID = -7769552447538560136L;

	/**
	 * Boxed Long rather than long, so unboxing a null from this getter into a primitive throws
	 * NullPointerException.
	 */
	private Long consumerDepositId;

	private Long custId;

	private String depositNo;

	private String depositOrderNo;

	private String payment;

	/**
	 * money, mainGold and subGold are separate Integer amounts; nothing here relates or sums them,
	 * so any total must be computed by the caller.
	 */
	private Integer money;

	private Integer mainGold;

	private Integer subGold;

	/**
	 * payTime and creationDate are Long values whose unit is not fixed by this class; toString
	 * prints them as raw numbers.
	 */
	private Long payTime;

	private Long creationDate;

	public Long getConsumerDepositId() {
		return consumerDepositId;
	}

	public Long getCreationDate() {
		return creationDate;
	}

	public Long getCustId() {
		return custId;
	}

	public String getDepositNo() {
		return depositNo;
	}

	public String getDepositOrderNo() {
		return depositOrderNo;
	}

	public Integer getMainGold() {
		return mainGold;
	}

	public Integer getMoney() {
		return money;
	}

	public Long getPayTime() {
		return payTime;
	}

	public String getPayment() {
		return payment;
	}

	public Integer getSubGold() {
		return subGold;
	}

	public void setConsumerDepositId(Long consumerDepositId) {
		this.consumerDepositId = consumerDepositId;
	}

	public void setCreationDate(Long creationDate) {
		this.creationDate = creationDate;
	}

	public void setCustId(Long custId) {
		this.custId = custId;
	}

	public void setDepositNo(String depositNo) {
		this.depositNo = depositNo;
	}

	public void setDepositOrderNo(String depositOrderNo) {
		this.depositOrderNo = depositOrderNo;
	}

	public void setMainGold(Integer mainGold) {
		this.mainGold = mainGold;
	}

	public void setMoney(Integer money) {
		this.money = money;
	}

	public void setPayTime(Long payTime) {
		this.payTime = payTime;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public void setSubGold(Integer subGold) {
		this.subGold = subGold;
	}

	@Override
	public String toString() {
		return "ConsumerDeposit [consumerDepositId=" + consumerDepositId
				+ ", custId=" + custId + ", depositNo=" + depositNo
				+ ", depositOrderNo=" + depositOrderNo + ", payment=" + payment
				+ ", money=" + money + ", mainGold=" + mainGold + ", subGold="
				+ subGold + ", payTime=" + payTime + ", creationDate="
				+ creationDate + "]";
	}
	
}
