/*
 * Carries one note between a notetable row, the note list and Serializable hand-offs; NoteService
 * fills it through the setters and writes it out through the getters. Its identity is position
 * only: book id, chapter, and start and end element, never the row id, text or status. A note
 * loaded from the database therefore equals a freshly built one that covers the same span.
 */
package com.dangdang.original.reader.domain;

import java.io.Serializable;

/**
 * One underline with its optional note text: a row of the notetable table. The range noteStart
 * to noteEnd is inclusive. Status is "1" new, "2" updated or "3" deleted; cloudStatus "-1" means
 * not synced.
 */
public class BookNote implements Serializable {
    /**
     * An explicit serialVersionUID stops Java serialization from computing one from the class
     * shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Row _id, 0 until readNote sets it; addNote returns the new id but does not store it here.
     */
    private int id;
    private String bookId;
    private String bookPath;
    public String chapterName;
    public int chapterIndex;
    public String sourceText;
    public int noteStart;
    public int noteEnd;
    public String noteText;
    public long noteTime;
    private String status;
    private String cloudStatus;
    private String modifyTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getSourceText() {
        return sourceText;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public int getNoteStart() {
        return noteStart;
    }

    public void setNoteStart(int noteStart) {
        this.noteStart = noteStart;
    }

    public int getNoteEnd() {
        return noteEnd;
    }

    public void setNoteEnd(int noteEnd) {
        this.noteEnd = noteEnd;
    }

    public String getNoteText() {
        return noteText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public long getNoteTime() {
        return noteTime;
    }

    public void setNoteTime(long noteTime) {
        this.noteTime = noteTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCloudStatus() {
        return cloudStatus;
    }

    public void setCloudStatus(String cloudStatus) {
        this.cloudStatus = cloudStatus;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    /**
     * Equal notes cover the same span of the same chapter of the same book, as NoteKey.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BookNote)) {
            return false;
        }
        BookNote other = (BookNote) o;
        // Uses the same fields as updateNote's WHERE clause, so equal notes select the same rows
        // there.
        return chapterIndex == other.chapterIndex && noteStart == other.noteStart && noteEnd == other.noteEnd
                && (bookId == null ? other.bookId == null : bookId.equals(other.bookId));
    }

    @Override
    public int hashCode() {
        // Example: bookId "b1", chapter 2, elements 10 to 20 give the string "b1-2[10-20]"; a null
        // bookId becomes "null" on both sides, which matches equals treating two null ids as
        // equal.
        return (bookId + "-" + chapterIndex + "[" + noteStart + "-" + noteEnd + "]").hashCode();
    }

    @Override
    public String toString() {
        // Shows the row id rather than the book id, so a note logged by addNote before its insert
        // shows id 0.
        return "BookNote[" + id + "," + chapterIndex + "," + noteStart + "-" + noteEnd + "," + status + "]";
    }
}
