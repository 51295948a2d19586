/*
 * Holds one page of MessageInfo entries with a total count, a current-date string and a long
 * systemDate. It does not implement Serializable, unlike most holders here, so Java object
 * serialization of it, or of a serializable object holding it in a field, throws
 * NotSerializableException.
 */
package com.dangdang.original.personal.domain;

import java.util.List;

public class MessageHolder {
    private String currentDate;
    private List<MessageInfo> messageList;
    private int messageListTotal;
    private long systemDate;


    public String getCurrentDate() {
        return currentDate;
    }

    public List<MessageInfo> getMessageList() {
        return messageList;
    }

    public int getMessageListTotal() {
        return messageListTotal;
    }

    public long getSystemDate() {
        return systemDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public void setMessageList(List<MessageInfo> messageList) {
        this.messageList = messageList;
    }

    public void setMessageListTotal(int messageListTotal) {
        this.messageListTotal = messageListTotal;
    }

    public void setSystemDate(long systemDate) {
        this.systemDate = systemDate;
    }


    /**
     * systemDate is a long but is printed inside quotes, so the output shows it like a string.
     */
    @Override
    public String toString() {
        return "MessageHolder{" +
                "messageList=" + messageList +
                ", messageListTotal=" + messageListTotal +
                ", currentDate='" + currentDate + '\'' +
                ", systemDate='" + systemDate + '\'' +
                '}';
    }
}
