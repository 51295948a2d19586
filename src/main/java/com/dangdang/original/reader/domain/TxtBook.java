/*
 * Represents a plain-text book as a media id, its chapter list and its file size; the constructor
 * fixes the book type to the txt type.
 */
package com.dangdang.original.reader.domain;

import com.dangdang.original.common.domain.BaseChapter;

import java.util.List;

public class TxtBook extends BaseReadBook {

	private static final long serialVersionUID = 1L;
	protected List<TxtChapter> mChapterList;
	protected long mfileSize = 0;

	public TxtBook(String mediaId) {
		this.mediaId = mediaId;
		this.bookType = BOOKTYPE_DD_TXT;
	}

	@Override
	public BaseChapter getChapterByIndex(int index) {

		// Scans the list linearly, matching on each chapter's own index value rather than its list
		// position; the first match wins and null means no chapter has that index.
		for (int i = 0; i < mChapterList.size(); i++) {
			if (index == mChapterList.get(i).getIndex()) {
				return mChapterList.get(i);
			}
		}
		return null;

	}

	@Override
	public List<TxtChapter> getChapters() {
		return mChapterList;
	}

	public long getFileSize() {
		return mfileSize;
	}

	/**
	 * An unset list and an empty list both count as having no chapters.
	 */
	public boolean hasChapterList() {
		return mChapterList != null && mChapterList.size() > 0;
	}

	public void setChapters(List<TxtChapter> chapterlist) {
		mChapterList = chapterlist;
	}

	public void setFileSize(long size) {
		mfileSize = size;
	}

}
