/*
 * Carries the screen rectangles for a note on one page of a chapter, together with the note's flag
 * and whether the page has a note at all. It only stores values: hasNote starts false, and rects
 * is null until setRects is called.
 */
package com.dangdang.original.reader.domain;

import android.graphics.Rect;

public class NoteRect {
    private boolean hasNote = false;
    private int chapterIndex;
    private NoteHolder.NoteFlag flag;
    private int pageIndexInChapter;
    private Rect[] rects;

    public int getChapterIndex() {
        return chapterIndex;
    }

    public NoteHolder.NoteFlag getFlag() {
        return flag;
    }

    public int getPageIndexInChapter() {
        return pageIndexInChapter;
    }

    public Rect[] getRects() {
        return rects;
    }

    public boolean isHasNote() {
        return hasNote;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setFlag(NoteHolder.NoteFlag flag) {
        this.flag = flag;
    }

    public void setHasNote(boolean hasNote) {
        this.hasNote = hasNote;
    }

    public void setPageIndexInChapter(int pageIndexInChapter) {
        this.pageIndexInChapter = pageIndexInChapter;
    }

    public void setRects(Rect[] rects) {
        this.rects = rects;
    }
}
