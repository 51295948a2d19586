/*
 * Declares native methods whose work happens in a native library, implemented outside Java, and
 * adds a small page-locator class. The methods take file paths, page sizes, a Bitmap, point and
 * index arguments, or callback handler objects. They return int values, booleans, strings or
 * arrays. Every drawing, selection and text method takes an ETxtPageIndex as its first argument.
 */
package com.dangdang.reader.dread.jni;

import android.graphics.Bitmap;

public class nTxtWrap extends BaseJniWarp {

    public final native int openFile(String filePath);

    public final native int getChapterList(String txtPath, ChapterListHandle listener);

    public final native int getPageCount(String id, int width, int height, boolean isContinuous);

    public final native int getPageByIndex(String id, int width, int height, int index);

    public final native boolean isInBookCache(String id, int width, int height);

    public final native boolean isInPageInfoCache(String id, int width, int height);

    public final native int getChapterInfo(String txtPath, int chapterIndex, int startByte, ChaterInfoHandler jChaterInfoHandler);

    public final native void setChapterSizeLimit(int chapterSizeLimit);

    public final native int drawPage(ETxtPageIndex txtPageIndex, Bitmap bitmap);

    public final native ERect[] getSelectedRectsByPoint(ETxtPageIndex txtPageIndex, EPoint pStart, EPoint pEnd);

    public final native ERect[] getSelectedRectsByIndex(ETxtPageIndex txtPageIndex, int startIndex, int endIndex);

    public final native int[] getSelectedStartAndEndIndex(ETxtPageIndex txtPageIndex, EPoint pStart, EPoint pEnd);

    public final native ERect[] getWordRectsByPoint(ETxtPageIndex txtPageIndex, EPoint point);

    public final native int getElementIndexByPoint(ETxtPageIndex pageIndex, EPoint point);

    public final native int[] getPageStartAndEndIndex(ETxtPageIndex txtPageIndex);

    public final native String getText(ETxtPageIndex txtPageIndex, int startIndex, int length);

    public final native int cancelParse();

    /**
     * A plain mutable holder with public fields and no logic. The String field stays null and the
     * int fields stay 0 until a caller assigns them.
     */
    public static class ETxtPageIndex {
        public String txtPath;

        public int startByte;

        public int endByte;

        public int pageIndexInChapter;
    }
}
