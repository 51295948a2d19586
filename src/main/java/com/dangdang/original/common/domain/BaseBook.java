/*
 * Holds the book fields shared by every book kind as plain properties, plus a chapter lookup built
 * on getChapters. Subclasses that carry chapters override getChapters, and getChapterByIndex then
 * searches their list; here it always finds nothing.
 */
package com.dangdang.original.common.domain;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Fields shared by store books and reader books. Field names are the JSON keys.
 */
public class BaseBook implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String mediaId;
	protected String saleId;
	protected String title;
	protected String coverPic;
	protected String descs;
	protected String authorPenname;
	protected String categorys;
	protected String categoryIds;
	protected String publisher;
	protected String publishDate;

	public String getAuthorPenname() {
		return authorPenname;
	}

	public String getCategoryIds() {
		return categoryIds;
	}

	public String getCategorys() {
		return categorys;
	}

	/**
	 * Subclasses that hold chapters return them; a plain book has none.
	 */
	public List<? extends BaseChapter> getChapters() {
		// Collections.emptyList is immutable, so callers must not add to the returned list; doing
		// so throws UnsupportedOperationException.
		return Collections.emptyList();
	}

	/**
	 * The chapter whose index equals chapterIndex, or null.
	 */
	public BaseChapter getChapterByIndex(int chapterIndex) {
		// Matches on each chapter's own index field, not its list position: for chapters with
		// indexes 3, 4 and 5, chapterIndex 3 returns the first element. The scan is linear, the
		// first match wins when indexes repeat, and a null list or no match yields null.
		List<? extends BaseChapter> chapters = getChapters();
		if (chapters != null) {
			for (BaseChapter chapter : chapters) {
				if (chapter.getIndex() == chapterIndex) {
					return chapter;
				}
			}
		}
		return null;
	}

	public String getCoverPic() {
		return coverPic;
	}

	public String getDescs() {
		return descs;
	}

	public String getMediaId() {
		return mediaId;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getSaleId() {
		return saleId;
	}

	public String getTitle() {
		return title;
	}

	public void setAuthorPenname(String authorPenname) {
		this.authorPenname = authorPenname;
	}

	public void setCategoryIds(String categoryIds) {
		this.categoryIds = categoryIds;
	}

	public void setCategorys(String categorys) {
		this.categorys = categorys;
	}

	public void setCoverPic(String coverPic) {
		this.coverPic = coverPic;
	}

	public void setDescs(String descs) {
		this.descs = descs;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public void setSaleId(String saleId) {
		this.saleId = saleId;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
