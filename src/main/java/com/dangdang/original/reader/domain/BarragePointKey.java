/*
 * Identifies a character range within a chapter of a work by value. equals and hashCode cover the
 * same four fields, so instances work as hash keys. Unlike BarrageKey it carries no hasMore flag,
 * and the two classes never compare equal to each other.
 */
package com.dangdang.original.reader.domain;

import java.io.Serializable;

/**
 * 弹幕上下文环境
 */
public class BarragePointKey implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mediaId;
	private String chapterId;
	private int startIndex;
	private int endIndex; // 弹幕结束位置

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requiring the exact same class rejects subclasses too, which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		BarragePointKey other = (BarragePointKey) obj;
		if (chapterId == null) {
			if (other.chapterId != null)
				return false;
		} else if (!chapterId.equals(other.chapterId))
			return false;
		if (endIndex != other.endIndex)
			return false;
		if (mediaId == null) {
			if (other.mediaId != null)
				return false;
		} else if (!mediaId.equals(other.mediaId))
			return false;
		if (startIndex != other.startIndex)
			return false;
		return true;
	}

	public String getChapterId() {
		return chapterId;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public String getMediaId() {
		return mediaId;
	}

	public int getStartIndex() {
		return startIndex;
	}

	@Override
	public int hashCode() {
		// Uses a 31-multiplier fold in the same field order as equals. For example, both ids null
		// with both indexes 0 yields 31, 961, 29791, then 923521.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((chapterId == null) ? 0 : chapterId.hashCode());
		result = prime * result + endIndex;
		result = prime * result + ((mediaId == null) ? 0 : mediaId.hashCode());
		result = prime * result + startIndex;
		return result;
	}

	/**
	 * Mutating a key already stored in a HashMap or HashSet changes its hash and strands the
	 * entry.
	 */
	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	@Override
	public String toString() {
		return "BarragePointKey [mediaId=" + mediaId + ", chapterId=" + chapterId + ", startIndex=" + startIndex + ", endIndex=" + endIndex + "]";
	}
}
