/*
 * Plain carrier for an int message count with current and system date strings; it is not
 * Serializable.
 */
package com.dangdang.original.personal.domain;

public class MessageNum {
	
	   private String currentDate;
	   private String systemDate;
	   private int messageNum;
	public String getCurrentDate() {
		return currentDate;
	}
	public int getMessageNum() {
		return messageNum;
	}

	public String getSystemDate() {
		return systemDate;
	}
	
	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}
	public void setMessageNum(int messageNum) {
		this.messageNum = messageNum;
	}


	public void setSystemDate(String systemDate) {
		this.systemDate = systemDate;
	}
	/**
	 * Output is labelled UnreadMessageCount rather than the class name, so log searches must use
	 * that label.
	 */
	@Override
	public String toString() {
		return "UnreadMessageCount{" +
				"currentDate='" + currentDate + '\'' +
				", systemDate='" + systemDate + '\'' +
				", messageNum=" + messageNum +
				
				'}';
	}
	   
	   

}
