package com.dangdang.original.reader.manager.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.common.domain.BaseVolume;
import com.dangdang.original.common.util.BookFileUtil;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.reader.domain.OriginalChapter;
import com.dangdang.original.reader.service.IChapterLoader;
import com.dangdang.zframework.task.TaskManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared model caches the chapter list of the last book loaded, and only the listener from the
 * latest loadChapters call gets results.
 */
public class ChapterListModel {
	private static volatile ChapterListModel instance;
	
	IChapterLoader chapterLoader;
	
	String bookId;
	int totalChapters;
	List<OriginalChapter> chapters = null;
	List<BaseVolume> volumes = null;
	IGetChapterListListener listener;

	TaskManager taskManager;

	/**
	 * This Handler binds to the Looper of the thread that builds the model, so getInstance must
	 * first run on a thread with a Looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {

				Bundle data = msg.getData();
				String bookId = data.getString("mediaId");
				int start = data.getInt("start");
				int count = data.getInt("count");
				int pickStart = data.getInt("pickStart");
				int pickCount = data.getInt("pickCount");

				JSONObject json = null;
				// A nonzero arg1 is treated as a failed fetch with a ResultExpCode in obj. The
				// error is reported only when no local chapter list exists; otherwise the task
				// falls back to the file with a null json.
				if (msg.arg1 != 0) {

					if (!BookFileUtil.hasChapterListJson(bookId) && !BookFileUtil.hasChapterListObject(bookId)) {
						ResultExpCode rtExp = (ResultExpCode) msg.obj;

						listener.onChapterListError(rtExp);
						return;
					}
				} else {
					json = (JSONObject) msg.obj;
				}
				
				// With targetCount 0, any non-negative loaded count is enough, so this task does
				// not go back to the network.
				ChapterListModel$GetChapterListTask task = new ChapterListModel$GetChapterListTask(ChapterListModel.this,
						bookId, pickStart, pickCount, 0, json);
				taskManager.addTask(task);
			}
		}
	};
	
	private ChapterListModel() {
		chapterLoader = OriginalBookManager.getChapterLoader();
		taskManager = new TaskManager();
	}
	
	public static ChapterListModel getInstance() {
		if( instance == null) {
			instance = new ChapterListModel();
		}
		return instance;
	}
	
	/**
	 * A pickCount of 0 means everything from pickStart onward. For example, 50 chapters with
	 * pickStart 40 and pickCount 20 gives end min(50, 60) = 50, so 10 chapters. subList throws if
	 * pickStart exceeds the size, and the copy keeps the listener's list apart from the model's
	 * list, which is later cleared.
	 */
	void notifyChapters(IGetChapterListListener listener, int pickStart, int pickCount) {
		int end = chapters.size();
		if (pickCount != 0) {
			int pick = pickStart + pickCount;
			end = Math.min(chapters.size(), pick);
		}

		List<BaseChapter> retChapters = new ArrayList<BaseChapter>(chapters.subList(pickStart, end));
		listener.onChapterListLoaded(totalChapters, volumes, retChapters);
	}
	
	public final synchronized void loadChapters(String bookId, IGetChapterListListener listener, int index) {
		this.listener = listener;

		if(chapterLoader == null) {
			chapterLoader = OriginalBookManager.getChapterLoader();
		}
		
		// For the same book, an index already loaded is answered at once with every chapter.
		// Otherwise only the missing range is fetched: with total 100 and index 120, start is 100
		// and count is 21.
		if (bookId != null && this.bookId != null &&
			bookId.equals(this.bookId))
		{
			 
			if(index < totalChapters) {
				notifyChapters(listener, 0, 0);
			} else {
				chapterLoader.getAllChapters(bookId, totalChapters, index+1 - totalChapters, handler, 0, 0);
			}
			
			return;
		}

		// For a new book, a local file goes through the task with targetCount = index, which may
		// still fetch more.
		if(BookFileUtil.hasChapterListJson(bookId) || BookFileUtil.hasChapterListObject(bookId)) {
			
			ChapterListModel$GetChapterListTask task = new ChapterListModel$GetChapterListTask(this, bookId, 0, 0, index, null);
			taskManager.addTask(task);
		} else {
			chapterLoader.getAllChapters(bookId, 0, 0, handler, 0, 0);
		}
	}
}
