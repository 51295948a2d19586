/*
 * Deletes the current book's marks in the current chapter whose positions fall between the visible
 * page's start and end indexes. The deletion goes through the mark/note manager together with the
 * current time, and scrolling on the read layout is then disabled.
 */
package com.dangdang.original.reader.function.impl;

import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.adapter.IPageAdapter;
import com.dangdang.original.reader.domain.BaseReadBook;
import com.dangdang.original.reader.domain.IndexRange;

/**
 * 删除书签
 */
public class DelBookmarkFunction extends BaseFucntion {

	public DelBookmarkFunction(DDReadApp app) {
		super(app);
	}

	@Override
	protected final void doExecute(Object... parameters) {
		IPageAdapter pageAdapter = app.getPageAdapter();
		BaseReadBook book = app.getBook();
		String pId = book.getMediaId();
		int chapterIndex = pageAdapter.getCurrentChapter().getIndex();
		IndexRange indexRange = pageAdapter.getCurrentRange();
		// Both ends of the current page range are passed, so every mark on the visible page is
		// targeted, not just one at its start.
		int startIndex = indexRange.getStartIndex();
		int endIndex = indexRange.getEndIndex();
		long currentTime = System.currentTimeMillis();
		getApp().getMarkNoteManager().deleteMarksInRange(pId, chapterIndex, startIndex, endIndex, currentTime);

		getApp().getReadLayout().setScrollEnabled(false, false);
	}
}
