/*
 * Holds one fetched list of AwardRecord entries, a total count and two date strings, using plain
 * getters and setters with no checks. Unlike its sibling holders, it does not implement
 * Serializable.
 */
package com.dangdang.original.personal.domain;

import java.util.List;

public class AwardListHolder
{
    /**
     * Returned as the same reference that was set, and null until set.
     */
    private List<AwardRecord> userActivityRecordList;
    /**
     * Kept apart from the list size, and nothing keeps the two in step: a list of 10 records with
     * a total of 42 is stored as given.
     */
    private int userActivityRecordTotal;
    /**
     * Both dates stay as unparsed strings.
     */
    private String currentDate;
    private String systemDate;
    
    public String getCurrentDate()
    {
        return currentDate;
    }
    
    public String getSystemDate()
    {
        return systemDate;
    }
    
    public List<AwardRecord> getUserActivityRecordList()
    {
        return userActivityRecordList;
    }
    
    public int getUserActivityRecordTotal()
    {
        return userActivityRecordTotal;
    }
    
    public void setCurrentDate(String currentDate)
    {
        this.currentDate = currentDate;
    }
    
    public void setSystemDate(String systemDate)
    {
        this.systemDate = systemDate;
    }
    
    public void setUserActivityRecordList(List<AwardRecord> userActivityRecordList)
    {
        this.userActivityRecordList = userActivityRecordList;
    }
    
    public void setUserActivityRecordTotal(int userActivityRecordTotal)
    {
        this.userActivityRecordTotal = userActivityRecordTotal;
    }

    @Override
    public String toString()
    {
        // Concatenating the list calls each AwardRecord's toString, so the output grows with the
        // list.
        return "AwardListHolder [userActivityRecordList=" + userActivityRecordList + ", userActivityRecordTotal="
                + userActivityRecordTotal + ", currentDate=" + currentDate + ", systemDate=" + systemDate + "]";
    }

    
}
