/*
 * Identifies a run of barrages by work, chapter and character range. It also carries a hasMore
 * flag that is kept out of identity, so instances can serve as map or set keys while hasMore
 * changes.
 */
package com.dangdang.original.reader.domain;

import java.io.Serializable;

/**
 * 弹幕上下文环境
 */
public class BarrageKey implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mediaId;
	private String chapterId;
	private int startIndex;
	private int endIndex; // 弹幕结束位置
	/**
	 * Starts true and is excluded from equals, hashCode and toString.
	 */
	private boolean hasMore = true; // 是否还有更多

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means a subclass, or a BarragePointKey with the same values, is
		// never equal to this key.
		if (getClass() != obj.getClass())
			return false;
		BarrageKey other = (BarrageKey) obj;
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
		// Folds the same four fields as equals, with null strings counting as 0. For example, both
		// ids null with endIndex 5 and startIndex 2 gives 31, then 966, then 29946, then 928328.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((chapterId == null) ? 0 : chapterId.hashCode());
		result = prime * result + endIndex;
		result = prime * result + ((mediaId == null) ? 0 : mediaId.hashCode());
		result = prime * result + startIndex;
		return result;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	/**
	 * Changing any identity field of a key already inside a hash-based collection leaves it under
	 * its old hash, so lookups miss it.
	 */
	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	@Override
	public String toString() {
		return "BarrageKey [mediaId=" + mediaId + ", chapterId=" + chapterId + ", startIndex=" + startIndex + ", endIndex=" + endIndex + "]";
	}
}
