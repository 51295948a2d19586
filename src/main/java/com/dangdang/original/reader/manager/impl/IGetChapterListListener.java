/*
 * Callback through which ChapterListModel delivers the total, the volumes and a slice of chapters,
 * or a ResultExpCode when fetching fails.
 */
package com.dangdang.original.reader.manager.impl;

import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.common.domain.BaseVolume;
import com.dangdang.original.network.base.ResultExpCode;

import java.util.List;

public interface IGetChapterListListener {
	void onChapterListLoaded(int total, List<BaseVolume> volumes, List<? extends BaseChapter> chapters);
	void onChapterListError(ResultExpCode error);
}
