package com.dangdang.reader.dread.jni;

import android.graphics.Bitmap;

/**
 * The native engine for html chapter files. Pages are 0-based; a page index below 0 stands for the
 * whole chapter. Element indexes are offsets in the chapter's text.
 */
public class nDRWrap extends BaseJniWarp {

    /**
     * Keeps the WrapClass and reads the page metrics from it.
     */
    public static native void initParseEngine(WrapClass wrapClass);

    /**
     * Lays out the chapter file; returns its page count, or -1 when the file cannot be read.
     * The stand-in engine does not use bookType or the flag.
     */
    public final native int getPageCountForReader(String htmlPath, int bookType, boolean flag);

    public final native boolean isInPageInfoCache(String htmlPath);

    /**
     * Returns the 0-based page that holds the element, or -1 when the file cannot be read.
     */
    public final native int getPageByIndex(String htmlPath, int index);

    /**
     * Returns {first element, last element} of the page.
     */
    public final native int[] getPageStartAndEndIndex(EPageIndex pageIndex);

    public final native int drawPage(EPageIndex pageIndex, Bitmap bitmap);

    /**
     * Returns the chapter text from startIndex to endIndex, both included.
     */
    public final native String getText(EPageIndex pageIndex, int startIndex, int endIndex);

    public final native ERect[] getSelectedRectsByIndex(EPageIndex pageIndex, int startIndex, int endIndex);

    public final native ERect[] getSelectedRectsByPoint(EPageIndex pageIndex, EPoint pStart, EPoint pEnd);

    public final native ERect[] getWordRectsByPoint(EPageIndex pageIndex, EPoint point);

    public final native int[] getSelectedStartAndEndIndex(EPageIndex pageIndex, EPoint pStart, EPoint pEnd);

    public final native int getElementIndexByPoint(EPageIndex pageIndex, EPoint point);

    /**
     * Never returns null.
     */
    public final native EResult clickEvent(EPageIndex pageIndex, EPoint point);

    /**
     * Locates one page of an html chapter file.
     */
    public static class EPageIndex {
        public String htmlPath;

        public int pageIndexInChapter;

        public int subIndexInPage;
    }

    /**
     * What a tap hit; filled by the native code. Type 0 means nothing in particular (plain text or
     * blank page).
     */
    public static class EResult {
        private int type;

        private String strURL;

        private String strAlt;

        private ERect imgRect;

        public int getType() {
            return type;
        }

        public String getStrURL() {
            return strURL;
        }

        public String getStrAlt() {
            return strAlt;
        }

        public ERect getImgRect() {
            return imgRect;
        }
    }

    /**
     * A tap on a link inside the book; filled by the native code.
     */
    public static class EInnerGotoResult extends EResult {
        private int gotoType;

        private String anchorID;

        private String href;

        private int pageIndex;

        public int getGotoType() {
            return gotoType;
        }

        public String getAnchorID() {
            return anchorID;
        }

        public String getHref() {
            return href;
        }

        public int getPageIndex() {
            return pageIndex;
        }
    }
}
