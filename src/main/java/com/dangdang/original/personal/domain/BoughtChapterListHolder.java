/*
 * A Serializable wrapper around one list of BoughtChapter entries, with string dates and a total
 * count. It has plain getters and setters and does no checking.
 */
package com.dangdang.original.personal.domain;

import java.io.Serializable;
import java.util.List;

public class BoughtChapterListHolder implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Returned as the same reference that was set, and null until set.
     */
    private List<BoughtChapter> boughtChapterList;
    /**
     * Both dates are kept as unparsed strings, like in AwardListHolder.
     */
    private String currentDate;
    private String systemDate;
    /**
     * Stored apart from the list size, and nothing keeps the two equal: a list of 20 with a total
     * of 150 is stored as given.
     */
    private int total;
    
    public List<BoughtChapter> getBoughtChapterList()
    {
        return boughtChapterList;
    }
    
    public String getCurrentDate()
    {
        return currentDate;
    }
    
    public String getSystemDate()
    {
        return systemDate;
    }
    
    public int getTotal()
    {
        return total;
    }
    
    public void setBoughtChapterList(List<BoughtChapter> boughtChapterList)
    {
        this.boughtChapterList = boughtChapterList;
    }
    
    public void setCurrentDate(String currentDate)
    {
        this.currentDate = currentDate;
    }
    
    public void setSystemDate(String systemDate)
    {
        this.systemDate = systemDate;
    }
    
    public void setTotal(int total)
    {
        this.total = total;
    }

    @Override
    public String toString()
    {
        // Every element is printed through its own toString, so long lists produce long output.
        return "BoughtChapterListHolder [boughtChapterList=" + boughtChapterList + ", currentDate=" + currentDate + ", systemDate=" + systemDate + ", total=" + total
                + "]";
    }

    
}
