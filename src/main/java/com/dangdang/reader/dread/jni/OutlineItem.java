/*
 * Immutable entry holding a level, title, page and parentIdx, all fixed at construction.
 */
package com.dangdang.reader.dread.jni;

public class OutlineItem {
	public final int level;
	public final int page;
	public final String title;
	public final int parentIdx;

	public OutlineItem(int level, String title, int page, int parentIdx) {
		this.level = level;
		this.title = title;
		this.page = page;
		this.parentIdx = parentIdx;
	}
}
