/*
 * Plain carrier for one activity-linked entry with codes, names, dates, face value, remaining
 * amount, an effectiveness flag, a modification version and a platform number. It is not
 * Serializable and has no toString, so Java object serialization of it fails and logging shows the
 * default Object form.
 */
package com.dangdang.original.personal.domain;

public class RechargeExpireResult {
    private String activityCode;
    private String activityName;
    private int attachAccountItemsId;
    private String consumeSource;
    private long creationDate;
    /**
     * effectiveDate and effectiveDateMsec are both longs set independently; no code here derives
     * one from the other or checks that they agree.
     */
    private long effectiveDate;
    private long effectiveDateMsec;
    /**
     * faceValue and surplusMoney are separate ints; nothing here relates one to the other.
     */
    private int faceValue;
    /**
     * An int flag rather than a boolean; any int is accepted, and the unset default is 0.
     */
    private int isEffective;
    private long lastModifiedDate;
    /**
     * modifiedVersion is only stored; this class does no version comparison.
     */
    private int modifiedVersion;
    private int platformNo;
    private int surplusMoney;

    public String getActivityCode() {
        return activityCode;
    }

    public String getActivityName() {
        return activityName;
    }

    public int getAttachAccountItemsId() {
        return attachAccountItemsId;
    }

    public String getConsumeSource() {
        return consumeSource;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public long getEffectiveDate() {
        return effectiveDate;
    }

    public long getEffectiveDateMsec() {
        return effectiveDateMsec;
    }

    public int getFaceValue() {
        return faceValue;
    }

    public int getIsEffective() {
        return isEffective;
    }

    public long getLastModifiedDate() {
        return lastModifiedDate;
    }

    public int getModifiedVersion() {
        return modifiedVersion;
    }

    public int getPlatformNo() {
        return platformNo;
    }

    public int getSurplusMoney() {
        return surplusMoney;
    }

    public void setActivityCode(String activityCode) {
        this.activityCode = activityCode;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setAttachAccountItemsId(int attachAccountItemsId) {
        this.attachAccountItemsId = attachAccountItemsId;
    }

    public void setConsumeSource(String consumeSource) {
        this.consumeSource = consumeSource;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public void setEffectiveDate(long effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public void setEffectiveDateMsec(long effectiveDateMsec) {
        this.effectiveDateMsec = effectiveDateMsec;
    }

    public void setFaceValue(int faceValue) {
        this.faceValue = faceValue;
    }

    public void setIsEffective(int isEffective) {
        this.isEffective = isEffective;
    }

    public void setLastModifiedDate(long lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public void setModifiedVersion(int modifiedVersion) {
        this.modifiedVersion = modifiedVersion;
    }

    public void setPlatformNo(int platformNo) {
        this.platformNo = platformNo;
    }

    public void setSurplusMoney(int surplusMoney) {
        this.surplusMoney = surplusMoney;
    }

}
