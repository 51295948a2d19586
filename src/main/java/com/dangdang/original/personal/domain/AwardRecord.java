/*
 * A Serializable record of one award: its name, creation date string, prize type, activity type,
 * amount and two string ids. The TYPE_ constants define the codes 1 to 6, but no setter checks a
 * value against them, so any int is stored.
 */
package com.dangdang.original.personal.domain;

import java.io.Serializable;

public class AwardRecord implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The codes run from 1 to 6; an int field left unset defaults to 0, which matches none of
     * them.
     */
    public static final int TYPE_MONEY = 1;
    public static final int TYPE_CHAPTER = 2;
    public static final int TYPE_PROPS = 3;
    public static final int TYPE_MONTHLY_PAYMENT = 4;
    public static final int TYPE_ENTER = 5;
    public static final int TYPE_GOLD = 6;

    private String prizeName;
    private String creationDate;
    /**
     * Compared against the TYPE_ codes only by callers; this class never reads it except in
     * toString.
     */
    private int prizeType;
    private int activityType;
    /**
     * This is a plain int with no range check, and it stays 0 until set.
     */
    private int amount;
    private String prizeId;
    private String mediaId;

    
    public int getActivityType() { return activityType; }
    
    public int getAmount()
    {
        return amount;
    }
    
    /**
     * Returned as the raw string, with no parsing into a date.
     */
    public String getCreationDate()
    {
        return creationDate;
    }
    
    public String getMediaId()
    {
        return mediaId;
    }
    
    public String getPrizeId()
    {
        return prizeId;
    }
    
    public String getPrizeName()
    {
        return prizeName;
    }
    
    public int getPrizeType()
    {
        return prizeType;
    }
    
    public void setActivityType(int activityType) { this.activityType = activityType; }
    
    public void setAmount(int amount)
    {
        this.amount = amount;
    }
    
    public void setCreationDate(String creationDate)
    {
        this.creationDate = creationDate;
    }
    
    public void setMediaId(String mediaId)
    {
        this.mediaId = mediaId;
    }
    
    public void setPrizeId(String prizeId)
    {
        this.prizeId = prizeId;
    }
    
    public void setPrizeName(String prizeName)
    {
        this.prizeName = prizeName;
    }
    
    public void setPrizeType(int prizeType)
    {
        this.prizeType = prizeType;
    }

    @Override
    public String toString()
    {
        // The string fields are wrapped in single quotes, so a null prize name prints as
        // prizeName='null'.
        return "AwardRecord{" +
                "prizeName='" + prizeName + '\'' +
                ", creationDate='" + creationDate + '\'' +
                ", prizeType=" + prizeType +
                ", activityType=" + activityType +
                ", amount=" + amount +
                ", prizeId='" + prizeId + '\'' +
                ", mediaId='" + mediaId + '\'' +
                '}';
    }
}
