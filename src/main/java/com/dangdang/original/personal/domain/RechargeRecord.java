/*
 * Serializable record of one recharge entry with content, date, mode and time strings. The content
 * accessors are named getRecord_content and setRecord_content, so bean-based mappers see the
 * property record_content, while the other three use camel case.
 */
package com.dangdang.original.personal.domain;

import java.io.Serializable;

public class RechargeRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private String recordContent;

    private String recordDate;

    private String recordMode;

    private String recordTime;

    public String getRecordDate() {
        return recordDate;
    }

    public String getRecordMode() {
        return recordMode;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public String getRecord_content() {
        return recordContent;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public void setRecordMode(String recordMode) {
        this.recordMode = recordMode;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public void setRecord_content(String recordContent) {
        this.recordContent = recordContent;
    }
}
