/*
 * Holds one bookmark's position and sync state in public fields, with accessors for the ones the
 * reader code reads or sets. Identity is position only: id, text, time and status play no part in
 * equals or hashCode, so a mark built again at the same place matches the stored one.
 */
package com.dangdang.original.reader.domain;

/**
 * One bookmark: a row of the newmarks table. Status is "1" new, "2" updated or "3" deleted;
 * cloudStatus "-1" means not synced.
 */
public class BookMark {
    public int id;
    public String pId;
    public String bookPath;
    public int chapterIndex;
    public int elementIndex;
    public String chapterName;
    public long markTime;
    public String markText;
    public String status;
    public String cloudStatus;
    public String modifyTime;

    public int getId() {
        return id;
    }

    public String getpId() {
        return pId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getElementIndex() {
        return elementIndex;
    }

    public long getMarkTime() {
        return markTime;
    }

    public void setMarkTime(long markTime) {
        this.markTime = markTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCloudStatus(String cloudStatus) {
        this.cloudStatus = cloudStatus;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    /**
     * Equal marks sit at the same place: book, chapter and element, as MarkKey.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BookMark)) {
            return false;
        }
        BookMark other = (BookMark) o;
        // pId is compared null-safely, so two marks with null pId at the same chapter and element
        // are equal.
        return chapterIndex == other.chapterIndex && elementIndex == other.elementIndex
                && (pId == null ? other.pId == null : pId.equals(other.pId));
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, through a new MarkKey on each call.
        return new MarkKey(pId, chapterIndex, elementIndex).hashCode();
    }

    @Override
    public String toString() {
        // Shows only the position and status, not the id, text or times.
        return "BookMark[" + pId + "," + chapterIndex + "," + elementIndex + "," + status + "]";
    }
}
