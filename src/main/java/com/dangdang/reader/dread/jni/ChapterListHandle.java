/*
 * Collects chapters into a list one call at a time, giving each the next index in call order and a
 * default title when none is supplied.
 */
package com.dangdang.reader.dread.jni;

import android.text.TextUtils;

import com.dangdang.original.reader.domain.TxtChapter;

import java.util.ArrayList;
import java.util.List;

public class ChapterListHandle {
    public static final String CHAPTER_DEFAULT_NAME = "未知章节";

    private List<TxtChapter> chapterList = new ArrayList<TxtChapter>(1);
    /**
     * Starts at 0 and rises by one per added chapter; nothing resets it, so indexes match list
     * positions.
     */
    private int index = 0;

    public List<TxtChapter> getChapterList() {
        return chapterList;
    }

    public void setTxtChapter(String path, String chapterName, int startByte,
                              int endByte) {
        TxtChapter chapter = new TxtChapter();
        chapter.setChapterPath(path);
        // A null or empty name is replaced by the fixed default title.
        chapter.setTitle(TextUtils.isEmpty(chapterName) ? CHAPTER_DEFAULT_NAME
                : chapterName);
        chapter.setStartByte(startByte);
        chapter.setEndByte(endByte);
        chapter.setIndex(index++);
        chapterList.add(chapter);
    }
}
