/*
 * Describes one chapter of a plain-text book by a byte range in the file and a page range. The id
 * is built from the byte range. Equality and hashing combine the base class's checks with the id,
 * bytes and pages.
 */
package com.dangdang.original.reader.domain;

public class TxtChapter extends BaseReadChapter {

	private static final long serialVersionUID = 1L;
	protected int startByte;
	protected int endByte;
	protected int startPageNum;
	protected int endPageNum;

	private static final String CHAPTER_ID_TAG = "_";

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!super.equals(o))
			return false;
		if (getClass() != o.getClass())
			return false;
		TxtChapter other = (TxtChapter) o;
		// The id comes only from startByte and endByte, so this check repeats the byte comparisons
		// below.
		if (!getId().equals(other.getId()))
			return false;
		if (endByte != other.endByte)
			return false;
		if (endPageNum != other.endPageNum)
			return false;
		if (startByte != other.startByte)
			return false;
		if (startPageNum != other.startPageNum)
			return false;
		return true;
	}

	public int getEndByte() {
		return endByte;
	}

	public int getEndPageNum() {
		return endPageNum;
	}

	@Override
	public String getId() {
		// The id is built from the byte range and ignores the inherited id field. For example,
		// bytes 0 to 1200 give "0_1200".
		return getStartByte() + CHAPTER_ID_TAG + getEndByte();
	}

	public int getStartByte() {
		return startByte;
	}

	public int getStartPageNum() {
		return startPageNum;
	}

	public String getTagPath() {
		// With chapterPath "a.txt" and bytes 0 to 1200 this gives "a.txt:0-1200".
		return new StringBuffer(chapterPath).append(":").append(startByte)
				.append("-").append(endByte).toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// This hashes the same fields equals compares, so chapters that are equal here also get
		// equal hashes.
		result = prime * result + getId().hashCode();
		result = prime * result + endByte;
		result = prime * result + endPageNum;
		result = prime * result + startByte;
		result = prime * result + startPageNum;
		return result;
	}

	public void reSet() {
		// Only the page range is cleared. The byte range, and so the id, stays the same.
		startPageNum = 0;
		endPageNum = 0;
	}

	public void setEndByte(int endByte) {
		this.endByte = endByte;
	}

	public void setEndPageNum(int endPageNum) {
		this.endPageNum = endPageNum;
	}

	public void setStartByte(int startByte) {
		this.startByte = startByte;
	}

	public void setStartPageNum(int startPageNum) {
		this.startPageNum = startPageNum;
	}

	@Override
	public String toString() {
		return "TxtChapter [startByte=" + startByte + ", endByte=" + endByte
				+ ", startPageNum=" + startPageNum + ", endPageNum="
				+ endPageNum + ", startIndexInBook=" + startIndexInBook
				+ ", endIndexInBook=" + endIndexInBook + ", id=" + id
				+ ", title=" + title + ", wordCnt=" + wordCnt + ", index="
				+ index + ", chapterPath=" + chapterPath + ", isFree=" + isFree
				+ ", pageCount=" + pageCount + "]";
	}
}
