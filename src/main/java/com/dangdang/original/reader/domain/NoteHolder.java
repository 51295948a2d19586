package com.dangdang.original.reader.domain;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Where the note icons were drawn, per chapter and page, so a tap can be matched to a note.
 * Filled while pages draw and cleared whenever the shown position changes.
 */
public class NoteHolder {
    private static NoteHolder holder;

    private final Map<String, List<NotePicRect>> picRects = new HashMap<String, List<NotePicRect>>();

    private NoteHolder() {
    }

    public static synchronized NoteHolder getHolder() {
        if (holder == null) {
            holder = new NoteHolder();
        }
        return holder;
    }

    private static String pageKey(int chapterIndex, int pageIndex) {
        return chapterIndex + "-" + pageIndex;
    }

    public synchronized void clear() {
        picRects.clear();
    }

    /**
     * Records the icon of one note, drawn at (x, y) with the given size; a later call for the
     * same note on the same page replaces it.
     */
    public synchronized void addPicRect(int chapterIndex, int pageIndex, NoteFlag flag, int width, int height,
            float x, float y) {
        String key = pageKey(chapterIndex, pageIndex);
        List<NotePicRect> rects = picRects.get(key);
        if (rects == null) {
            rects = new ArrayList<NotePicRect>();
            picRects.put(key, rects);
        }
        rects.remove(new NotePicRect(flag, null));
        Rect rect = new Rect((int) x, (int) y, (int) x + width, (int) y + height);
        rects.add(new NotePicRect(flag, rect));
    }

    public synchronized void deleteNoteRect(int chapterIndex, int pageIndex, NoteFlag flag) {
        List<NotePicRect> rects = picRects.get(pageKey(chapterIndex, pageIndex));
        if (rects != null) {
            rects.remove(new NotePicRect(flag, null));
        }
    }

    /**
     * Returns the icon of that page that holds the point, or null.
     */
    public synchronized NotePicRect isClickNoteBitmap(int chapterIndex, int pageIndex, int x, int y) {
        List<NotePicRect> rects = picRects.get(pageKey(chapterIndex, pageIndex));
        if (rects != null) {
            for (NotePicRect picRect : rects) {
                if (picRect.getRect().contains(x, y)) {
                    return picRect;
                }
            }
        }
        return null;
    }

    /**
     * Names a note by chapter and inclusive element range.
     */
    public static class NoteFlag {
        private int chapterIndex;
        private int startIndex;
        private int endIndex;

        public int getChapterIndex() {
            return chapterIndex;
        }

        public void setChapterIndex(int chapterIndex) {
            this.chapterIndex = chapterIndex;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public void setStartIndex(int startIndex) {
            this.startIndex = startIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public void setEndIndex(int endIndex) {
            this.endIndex = endIndex;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof NoteFlag)) {
                return false;
            }
            NoteFlag other = (NoteFlag) o;
            return chapterIndex == other.chapterIndex && startIndex == other.startIndex
                    && endIndex == other.endIndex;
        }

        @Override
        public int hashCode() {
            return (chapterIndex * 31 + startIndex) * 31 + endIndex;
        }
    }

    /**
     * A note icon on the page; equal when they belong to the same note.
     */
    public static class NotePicRect {
        private final NoteFlag flag;
        private final Rect rect;

        NotePicRect(NoteFlag flag, Rect rect) {
            this.flag = flag;
            this.rect = rect;
        }

        public NoteFlag getFlag() {
            return flag;
        }

        public Rect getRect() {
            return rect;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof NotePicRect && flag.equals(((NotePicRect) o).flag);
        }

        @Override
        public int hashCode() {
            return flag.hashCode();
        }
    }
}
