/*
 * Extends the shared chapter type with purchase data: buy info, a bought flag and a status code.
 * It is Serializable with a fixed serialVersionUID, so changing its fields affects whether
 * previously serialized chapters can be read back.
 */
package com.dangdang.original.reader.domain;

import com.dangdang.original.common.domain.BaseChapter;

import java.io.Serializable;

public class OriginalChapter extends BaseChapter implements Serializable {

    private static final long serialVersionUID = 1L;
    private BuyInfo buyInfo;
    private boolean isBought;
    private int statusCode;

    public BuyInfo getBuyInfo() {
        return buyInfo;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isBought() {
        return isBought;
    }

    public void setBought(boolean isBought) {
        this.isBought = isBought;
    }

    public void setBuyInfo(BuyInfo buyInfo) {
        this.buyInfo = buyInfo;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        // Prints its own fields, then the inherited fields both directly and through their
        // getters, followed by the class, hashCode and super.toString(). As a result, several
        // values appear more than once in the output.
        return "OriginalChapter [isFree=" + isFree + ", isBought=" + isBought + ", prevChapterId=" + statusCode
                + ", pageCount=" + pageCount + ", id=" + id + ", title=" + title + ", wordCnt=" + wordCnt + ", index="
                + index + ", chapterPath=" + chapterPath + ", getTitle()=" + getTitle() + ", getChapterPath()="
                + getChapterPath() + ", getIndex()=" + getIndex() + ", getId()=" + getId() + ", getWordCnt()="
                + getWordCnt() + ", getClass()=" + getClass() + ", hashCode()=" + hashCode() + ", toString()="
                + super.toString() + "]";
    }

}
