/*
 * A Serializable wrapper around one list of BarrageComment entries and two dates. Here the dates
 * are stored as long values, where AwardListHolder and BoughtChapterListHolder keep them as
 * strings.
 */
package com.dangdang.original.personal.domain;

import java.io.Serializable;
import java.util.List;

public class BarrageCommentHolder implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Stored and returned as the same reference, and null until set.
     */
    private List<BarrageComment> barrageCommentList;
    /**
     * Both date fields default to 0 when the setters are never called.
     */
    private long currentDate;
    private long systemDate;
    
    public List<BarrageComment> getBarrageCommentList()
    {
        return barrageCommentList;
    }
    
    public long getCurrentDate()
    {
        return currentDate;
    }
    
    public long getSystemDate()
    {
        return systemDate;
    }
    
    public void setBarrageCommentList(List<BarrageComment> barrageCommentList)
    {
        this.barrageCommentList = barrageCommentList;
    }
    
    public void setCurrentDate(long currentDate)
    {
        this.currentDate = currentDate;
    }
    
    public void setSystemDate(long systemDate)
    {
        this.systemDate = systemDate;
    }

    @Override
    public String toString()
    {
        // Concatenating the list calls each BarrageComment's toString, which prints only the three
        // titles.
        return "BarrageCommentHolder [barrageCommentList=" + barrageCommentList + ", currentDate=" + currentDate
                + ", systemDate=" + systemDate + "]";
    }

    
}
