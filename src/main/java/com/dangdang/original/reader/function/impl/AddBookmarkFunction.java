/*
 * Builds a bookmark for the current chapter and page from the app's page adapter and book. It
 * stamps the mark with the current time and the gesture listener's selection text, saves it
 * through the mark/note manager as a new mark, and then disables scrolling on the read layout.
 */
package com.dangdang.original.reader.function.impl;

import com.dangdang.original.cloud.MarkNoteManager.OperateType;
import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.adapter.IPageAdapter;
import com.dangdang.original.reader.domain.BaseReadBook;
import com.dangdang.original.reader.domain.BookMark;
import com.dangdang.original.reader.domain.IndexRange;
import com.dangdang.zframework.log.LogM;

/**
 * 添加书签
 */
public class AddBookmarkFunction extends BaseFucntion {

	public AddBookmarkFunction(DDReadApp app) {
		super(app);
	}

	@Override
	protected final void doExecute(Object... parameters) {
		IPageAdapter pageAdapter = app.getPageAdapter();
		BaseReadBook book = app.getBook();

		BaseChapter chapter = pageAdapter.getCurrentChapter();
		String chapterTitle = chapter.getTitle();

		BookMark bookmark = new BookMark();
		bookmark.pId = book.getMediaId();
		bookmark.bookPath = book.getBookPath();
		bookmark.chapterIndex = chapter.getIndex();

		IndexRange indexRange = pageAdapter.getCurrentRange();
		// The chapter and title have already been read, but with no current range nothing is saved
		// and scrolling is left unchanged.
		if (indexRange == null) {
			return;
		}
		// The mark is anchored at the first element index of the visible page.
		bookmark.elementIndex = indexRange.getStartIndex();
		bookmark.chapterName = chapterTitle;
		bookmark.markTime = System.currentTimeMillis();
		bookmark.markText = getApp().getGestureListener().getSelectionText();
		bookmark.status = String.valueOf(1);
		bookmark.cloudStatus = String.valueOf(-1);
		app.getMarkNoteManager().operateMark(bookmark, OperateType.NEW);
		LogM.debug(getClass().getSimpleName(), "mark:" + bookmark);

		// This is the same final step that DelBookmarkFunction takes after removing marks.
		app.getReadLayout().setScrollEnabled(false, false);
	}
}
