/*
 * Book record for the store, extending BaseBook with subtitle, author details, update progress,
 * chapter list, pricing, shelf state and purchase flags. Most members are plain getters and
 * setters. isHasDownloadFullAuthority is the one derived value: it combines the whole-book flag
 * with the monthly end time measured against the server time from OriginalConfigManager.
 */
package com.dangdang.original.store.domain;

import com.dangdang.original.common.domain.BaseBook;
import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.common.manager.OriginalConfigManager;

import java.util.List;

/**
 * 商城书籍的信息
 */
public class StoreBook extends BaseBook {
    private static final long serialVersionUID = 1L;
    
    /**
     * Intended values for isFull, which is a plain int; the setter does not enforce them.
     */
    public static final int IS_FULL_TRUE = 1;   //全本
    public static final int IS_FULL_FALSE = 0;  //连载

    private String subTitle;            // 副标题
    private String recommandWords;      // 作品语录
    private String authorId;//作者编号
    private String authorIntroduction;//作者介绍
    private String authorHeadPic;      // 作者头像
    private String cpShortName;//CP简称
    
    private String lastUpdateChapter;   // 最后更新章节
    private int lastIndexOrder;         // 上一次更新的章节号
    private int chapterCnt; // 总章数
    private int isFull;//全本
    /**
     * Int flag; none of the code here reads it.
     */
    private int isSupportFullBuy;       // 是否支持整本购买
    private int hasNew;//是否有最新版本
    
    private int bookReviewCount;//评论总数
    private int score;//分数
    private int wordCnt;
    private long lastPullChapterDate;   // 最后更新时间
    private double priceUnit;
    private boolean isBookOnShelf;
    private List<BaseChapter> chapters;
    
    /**
     * Int flags. isHasDownloadFullAuthority reads only isWholeAuthority, and treats exactly 1 as
     * granted.
     */
    private int isChapterAuthority;
    private int isWholeAuthority;
    /**
     * Compared directly with OriginalConfigManager's server time, so both must use the same time
     * unit. The default 0 never grants access against a non-negative server time.
     */
    private long monthlyEndTime;
    private int shelfStatus;

    public String getAuthorHeadPic() {
        return authorHeadPic;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorIntroduction() {
        return authorIntroduction;
    }

    public int getBookReviewCount() {
        return bookReviewCount;
    }

    public int getChapterCnt() {
        return chapterCnt;
    }

    /**
     * Overrides BaseBook to return this class's own chapters field, which stays null until it is
     * set.
     */
    @Override
    public List<BaseChapter> getChapters() {
        return chapters;
    }
    
    public String getCpShortName() {
        return cpShortName;
    }

    public int getHasNew() {
        return hasNew;
    }
    
    public int getIsChapterAuthority() {
        return isChapterAuthority;
    }

    public int getIsFull() {
        return isFull;
    }

    public int getIsSupportFullBuy() {
        return isSupportFullBuy;
    }
    
    public int getIsWholeAuthority() {
		return isWholeAuthority;
	}

    public int getLastIndexOrder() {
        return lastIndexOrder;
    }

    public long getLastPullChapterDate() {
        return lastPullChapterDate;
    }

    public String getLastUpdateChapter() {
        return lastUpdateChapter;
    }
    
    public long getMonthlyEndTime() {
		return monthlyEndTime;
	}

    public double getPriceUnit() {
        return priceUnit;
    }

    public String getRecommandWords() {
        return recommandWords;
    }

    public int getScore() {
        return score;
    }

    public int getShelfStatus() {
		return shelfStatus;
	}

    public String getSubTitle() {
        return subTitle;
    }

    public int getWordCnt() {
        return wordCnt;
    }

    public boolean isBookOnShelf() {
		return isBookOnShelf;
	}
    
	/**
	 * True when the whole-book flag is 1, or when the monthly end time is strictly later than the
	 * server time. Example: flag 0, end 1000, server 900 gives true; at server time 1000 it gives
	 * false, because the comparison is strict.
	 */
	public boolean isHasDownloadFullAuthority() {
		if (getIsWholeAuthority() == 1 || getMonthlyEndTime() > OriginalConfigManager.getInstance().getServerTime()) {
			return true;
		}
		return false;
	}

    public void setAuthorHeadPic(String authorHeadPic) {
        this.authorHeadPic = authorHeadPic;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setAuthorIntroduction(String authorIntroduction) {
        this.authorIntroduction = authorIntroduction;
    }

    /**
     * Setter paired with isBookOnShelf; it writes the boolean field that isBookOnShelf reads.
     */
    public void setBookOnShelf(boolean isBookOnShelf) {
		this.isBookOnShelf = isBookOnShelf;
	}

    public void setBookReviewCount(int bookReviewCount) {
        this.bookReviewCount = bookReviewCount;
    }

    public void setChapterCnt(int chapterCnt) {
        this.chapterCnt = chapterCnt;
    }

    public void setCpShortName(String cpShortName) {
        this.cpShortName = cpShortName;
    }

    public void setHasNew(int hasNew) {
        this.hasNew = hasNew;
    }

    public void setIsChapterAuthority(int isChapterAuthority) {
        this.isChapterAuthority = isChapterAuthority;
    }

    public void setIsFull(int isFull) {
        this.isFull = isFull;
    }

    public void setIsSupportFullBuy(int isSupportFullBuy) {
        this.isSupportFullBuy = isSupportFullBuy;
    }

    public void setIsWholeAuthority(int isWholeAuthority) {
		this.isWholeAuthority = isWholeAuthority;
	}

    public void setLastIndexOrder(int lastIndexOrder) {
        this.lastIndexOrder = lastIndexOrder;
    }

    public void setLastPullChapterDate(long lastPullChapterDate) {
        this.lastPullChapterDate = lastPullChapterDate;
    }

    public void setLastUpdateChapter(String lastUpdateChapter) {
        this.lastUpdateChapter = lastUpdateChapter;
    }

    public void setMonthlyEndTime(long monthlyEndTime) {
		this.monthlyEndTime = monthlyEndTime;
	}

    public void setPriceUnit(double priceUnit) {
        this.priceUnit = priceUnit;
    }

    public void setRecommandWords(String recommandWords) {
        this.recommandWords = recommandWords;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setShelfStatus(int shelfStatus) {
		this.shelfStatus = shelfStatus;
	}

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setWordCnt(int wordCnt) {
        this.wordCnt = wordCnt;
    }
    
    /**
     * Debug text built from this class's fields; chapters is printed through the list's own
     * toString.
     */
    @Override
	public String toString() {
		return "StoreBook [subTitle=" + subTitle + ", recommandWords="
				+ recommandWords + ", authorId=" + authorId
				+ ", authorIntroduction=" + authorIntroduction
				+ ", authorHeadPic=" + authorHeadPic + ", cpShortName="
				+ cpShortName + ", lastUpdateChapter=" + lastUpdateChapter
				+ ", lastIndexOrder=" + lastIndexOrder + ", chapterCnt="
				+ chapterCnt + ", isFull=" + isFull + ", isSupportFullBuy="
				+ isSupportFullBuy + ", hasNew=" + hasNew
				+ ", bookReviewCount=" + bookReviewCount + ", score=" + score
				+ ", wordCnt=" + wordCnt + ", lastPullChapterDate="
				+ lastPullChapterDate + ", priceUnit=" + priceUnit
				+ ", isBookOnShelf=" + isBookOnShelf + ", chapters="
				+ chapters + "]";
	}
}
