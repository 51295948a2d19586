package com.dangdang.original.reader.manager.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.common.domain.BaseVolume;
import com.dangdang.original.common.util.BookFileUtil;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.reader.domain.OriginalChapter;
import com.dangdang.zframework.task.BaseTask;
import com.dangdang.zframework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns 0 while a network fetch is pending, or the chapter count, which onResult then installs
 * in the owner model.
 */
public class ChapterListModel$GetChapterListTask extends BaseTask {

		private String bookId;
		private int pickStart;
		private int pickCount;
		private int targetCount;
		private JSONObject extraJson;
		private List<OriginalChapter> chapters = new ArrayList<OriginalChapter>();
		private List<BaseVolume> volumes = new ArrayList<BaseVolume>();
		private boolean needsSave = false;

		final ChapterListModel owner;

		public ChapterListModel$GetChapterListTask(ChapterListModel chapterlistmodel,String bookId, int pickStart, int pickCount, int targetCount,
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

			// Fetches up to and including index targetCount. With count 30 and targetCount 50, it
			// starts at 30 and asks for 21. The reply returns through the handler, which starts a
			// new task with the json.
			if (count < targetCount) {
				//还不够, 需要联网
				owner.chapterLoader.getAllChapters(bookId, count, targetCount + 1 - count, owner.handler, pickStart, pickCount);
				return 0; //not completed
			} else {
				int total = count;
				if (extraJson != null) {
					JSONArray tmpVolumes = extraJson.getJSONArray("contents");
					for (int i = 0; i < tmpVolumes.size(); i++) {
						JSONObject obj = tmpVolumes.getJSONObject(i);
						JSONArray array = obj.getJSONArray("chapterList");

						boolean hasVolume = false;
						String volumeId = obj.getString("volumeId");
						// An empty volumeId is never matched, so such a volume is always added.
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

							chapter.setChapterPath(DDFileManager.getBookDirPath(bookId) + bookId + "_"
									+ chapter.getId() + ".html");

							chapters.add(chapter);
						}
					}
					
					// The server total is used only for the save decision. The returned count is
					// chapters.size().
					total = extraJson.getIntValue("total");
				}

				
				// Saves when there is no object file yet or the server reports more chapters than
				// were loaded.
				if (!BookFileUtil.hasChapterListObject(bookId) || (total > count)) {
					needsSave = true;
				}
				
				return chapters.size(); 
			}
		}

		@Override
		public final void onResult(Object result) {
			Integer count = (Integer) result;
			// A result of 0 means a fetch is pending or nothing was loaded, and the owner is left
			// untouched.
			if (count != 0) {
				//update chapterlist
				if(owner.chapters != null) {
					// Clearing empties the old lists in place. Earlier chapter results were
					// copies, but volumes passed to listeners were the same list.
					owner.chapters.clear();
				}
				owner.chapters = this.chapters;
				owner.bookId = this.bookId;
				// totalChapters is the loaded list size, not the server total.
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
