/*
 * Loads a book's chapter and volume list and keeps it in a singleton model. loadChapters answers
 * from memory when the same book is already held and the wanted index is covered; otherwise it
 * queues a GetChapterListTask over local files or asks the chapter loader to fetch. Fetch results
 * arrive at handler, which queues a task carrying the fetched JSON. The task's compute merges
 * local and fetched chapters, and onResult installs them into the model, notifies the listener and
 * saves them when needed. The listener field is overwritten on each loadChapters call, so only the
 * latest caller is notified.
 */
package com.dangdang.original.reader.manager.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.common.domain.BaseVolume;
import com.dangdang.original.common.util.BookFileUtil;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.reader.domain.OriginalChapter;
import com.dangdang.original.reader.service.IChapterLoader;
import com.dangdang.zframework.task.BaseTask;
import com.dangdang.zframework.task.TaskManager;
import com.dangdang.zframework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ChapterListModel {
	private static volatile ChapterListModel instance;
	
	/**
	 * Taken from OriginalBookManager at construction; it may still be null then, so loadChapters
	 * looks it up again before use.
	 */
	IChapterLoader chapterLoader;
	
	String bookId;
	/**
	 * Set in onResult to the number of chapters actually held, not to the JSON "total" field.
	 */
	int totalChapters;
	List<OriginalChapter> chapters = null;
	List<BaseVolume> volumes = null;
	IGetChapterListListener listener;

	TaskManager taskManager;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// what 1 is a fetch result: a non-zero arg1 means failure with a ResultExpCode in obj,
			// zero means obj is the fetched JSONObject.
			if (msg.what == 1) {

				Bundle data = msg.getData();
				String bookId = data.getString("mediaId");
				int start = data.getInt("start");
				int count = data.getInt("count");
				int pickStart = data.getInt("pickStart");
				int pickCount = data.getInt("pickCount");

				JSONObject json = null;
				if (msg.arg1 != 0) {

					// A failed fetch is reported only when no local chapter file exists; otherwise
					// the task below runs over the local files with a null JSON.
					if (!BookFileUtil.hasChapterListJson(bookId) && !BookFileUtil.hasChapterListObject(bookId)) {
						ResultExpCode rtExp = (ResultExpCode) msg.obj;

						listener.onChapterListError(rtExp);
						return;
					}
				} else {
					json = (JSONObject) msg.obj;
				}
				
				// targetCount is 0, so this task never fetches again; pickStart and pickCount come
				// from the request that started the fetch.
				GetChapterListTask task = new GetChapterListTask(ChapterListModel.this,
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
	 * pickCount 0 means everything from pickStart; e.g. pickStart 10, pickCount 20 with 25
	 * chapters gives end min(25, 30) = 25, so chapters 10 to 24.
	 */
	void notifyChapters(IGetChapterListListener listener, int pickStart, int pickCount) {
		int end = chapters.size();
		if (pickCount != 0) {
			int pick = pickStart + pickCount;
			end = Math.min(chapters.size(), pick);
		}

		// The slice is copied so that a later clear of the model's list in onResult does not
		// change what the listener received.
		List<BaseChapter> retChapters = new ArrayList<BaseChapter>(chapters.subList(pickStart, end));
		listener.onChapterListLoaded(totalChapters, volumes, retChapters);
	}
	
	public final synchronized void loadChapters(String bookId, IGetChapterListListener listener, int index) {
		this.listener = listener;

		if(chapterLoader == null) {
			chapterLoader = OriginalBookManager.getChapterLoader();
		}
		
		if (bookId != null && this.bookId != null &&
			bookId.equals(this.bookId))
		{
			 
			// Example: with 50 chapters held and index 60, the fetch asks for 11 chapters starting
			// at 50, enough to reach index 60.
			if(index < totalChapters) {
				notifyChapters(listener, 0, 0);
			} else {
				chapterLoader.getAllChapters(bookId, totalChapters, index+1 - totalChapters, handler, 0, 0);
			}
			
			return;
		}

		// A local object or JSON file is read first; with neither, the whole list is fetched from
		// chapter 0.
		if(BookFileUtil.hasChapterListJson(bookId) || BookFileUtil.hasChapterListObject(bookId)) {
			
			GetChapterListTask task = new GetChapterListTask(this, bookId, 0, 0, index, null);
			taskManager.addTask(task);
		} else {
			chapterLoader.getAllChapters(bookId, 0, 0, handler, 0, 0);
		}
	}

	public static class GetChapterListTask extends BaseTask {

		private String bookId;
		private int pickStart;
		private int pickCount;
		/**
		 * The minimum chapter count compute needs locally before it stops asking the network for
		 * more.
		 */
		private int targetCount;
		private JSONObject extraJson;
		private List<OriginalChapter> chapters = new ArrayList<OriginalChapter>();
		private List<BaseVolume> volumes = new ArrayList<BaseVolume>();
		private boolean needsSave = false;

		final ChapterListModel owner;

		public GetChapterListTask(ChapterListModel chapterlistmodel,String bookId, int pickStart, int pickCount, int targetCount,
				JSONObject extraJson)
		{ 
			super();
			owner = chapterlistmodel;
			this.bookId = bookId;
			this.pickStart = pickStart;
			this.pickCount = pickCount;
			this.targetCount = targetCount;
			this.extraJson = extraJson;
		}

		@Override
		public final Object compute() {

			int count = 0;

			//先检查是否有object,有的话,直接取
			if (BookFileUtil.hasChapterListObject(bookId)) {
				count = BookFileUtil.loadChapterList(bookId, volumes, chapters);
			} 
			//若没有object文件, 检查json,解析并删除
			else if (BookFileUtil.hasChapterListJson(bookId)) {
				count = BookFileUtil.parseChapterListJson(bookId, volumes, chapters);

				// The parsed chapters are saved as an object file before the json is deleted, so
				// they are kept when a network fetch is still needed.
				BookFileUtil.saveChapterList(bookId, volumes, chapters);
				BookFileUtil.deleteChapterListJson(bookId); //delete json

			}

			// Example: 0 local chapters and targetCount 30 request 31 chapters from 0; returning 0
			// makes onResult do nothing until the fetch result comes back.
			if (count < targetCount) {
				//还不够, 需要联网
				owner.chapterLoader.getAllChapters(bookId, count, targetCount + 1 - count, owner.handler, pickStart, pickCount);
				return 0; //not completed
			} else {
				int total = count;
				if (extraJson != null) {
					// Each entry in "contents" adds a volume unless one with the same non-empty id
					// is already present, but its chapters are always appended.
					JSONArray tmpVolumes = extraJson.getJSONArray("contents");
					for (int i = 0; i < tmpVolumes.size(); i++) {
						JSONObject obj = tmpVolumes.getJSONObject(i);
						JSONArray array = obj.getJSONArray("chapterList");

						boolean hasVolume = false;
						String volumeId = obj.getString("volumeId");
						if (!StringUtil.isEmpty(volumeId)) {
							for (BaseVolume v : volumes) {
								if (!StringUtil.isEmpty(v.getVolumeId())
										&& v.getVolumeId().equals(volumeId)) {
									hasVolume = true;
									break;
								}
							}
						}

						if (!hasVolume) {
							String vName = obj.getString("title");

							BaseVolume volume = new BaseVolume(volumeId, vName, array.size());
							volumes.add(volume);
						}

						for (int j = 0; j < array.size(); j++) {
							OriginalChapter chapter = array.getObject(j, OriginalChapter.class);

							// Chapter files are named bookId_chapterId.html inside the book's
							// directory.
							chapter.setChapterPath(DDFileManager.getBookDirPath(bookId) + bookId + "_"
									+ chapter.getId() + ".html");

							chapters.add(chapter);
						}
					}
					
					total = extraJson.getIntValue("total");
				}

				
				// Saves when no object file exists yet or the server reports more chapters than
				// were loaded locally.
				if (!BookFileUtil.hasChapterListObject(bookId) || (total > count)) {
					needsSave = true;
				}
				
				return chapters.size(); 
			}
		}

		@Override
		public final void onResult(Object result) {
			Integer count = (Integer) result;
			// 0 means the data is incomplete and a fetch is pending, so the model keeps its old
			// list.
			if (count != 0) {
				//update chapterlist
				if(owner.chapters != null) {
					owner.chapters.clear();
				}
				owner.chapters = this.chapters;
				owner.bookId = this.bookId;
				owner.totalChapters = count;
				
				if(owner.volumes != null) {
					owner.volumes.clear();
				}
				owner.volumes = this.volumes;
				
				owner.notifyChapters(owner.listener, this.pickStart, this.pickCount);
				
				if (needsSave) {
					BookFileUtil.saveChapterList(bookId, volumes, chapters);
				}
			}
		}
	}
}
