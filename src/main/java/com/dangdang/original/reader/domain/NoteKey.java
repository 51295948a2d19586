/*
 * Identifies a note by product ID, chapter index, and the start and end element indexes of the
 * text it covers. convert builds a key from a BookNote, taking its book ID as the product ID and
 * its noteStart and noteEnd as the bounds. equals compares all four values, and hashCode hashes a
 * string such as "p1-3[5-9]". Two notes over the same range in the same chapter give the same key,
 * while notes whose spans differ only in the end index do not.
 */
package com.dangdang.original.reader.domain;

/**
 * 标注对象的key
 */
public class NoteKey {
    private int chapterIndex;
    private int startElementIndex;
    private int endElementIndex;
    private String productId;

    public NoteKey() {
    }

    public NoteKey(String productId, int chapterIndex, int startElementIndex, int endElementIndex) {
        this.productId = productId;
        this.chapterIndex = chapterIndex;
        this.startElementIndex = startElementIndex;
        this.endElementIndex = endElementIndex;
    }

    /**
     * convert NoteKey from BookNote
     */
    public static NoteKey convert(BookNote bookNote) {
        String productId = bookNote.getBookId();
        int chapterIndex = bookNote.getChapterIndex();
        int startElementIndex = bookNote.getNoteStart();
        int endElementIndex = bookNote.getNoteEnd();
        return new NoteKey(productId, chapterIndex, startElementIndex, endElementIndex);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof NoteKey)) {
            return false;
        }
        NoteKey another = (NoteKey) o;
        return another.productId.equals(productId) && another.chapterIndex == chapterIndex
                && another.startElementIndex == startElementIndex && another.endElementIndex == endElementIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getEndElementIndex() {
        return endElementIndex;
    }

    public String getProductId() {
        return productId;
    }

    public int getStartElementIndex() {
        return startElementIndex;
    }

    @Override
    public int hashCode() {
        // The separators keep the numbers apart in the hashed text. Chapter 1 with span 23 to 4
        // gives "p-1[23-4]", while chapter 12 with span 3 to 4 gives "p-12[3-4]", so these two
        // keys do not produce the same string.
        return new StringBuffer().append(productId).append("-").append(chapterIndex).append("[")
                .append(startElementIndex).append("-").append(endElementIndex).append("]").toString().hashCode();
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setEndElementIndex(int endElementIndex) {
        this.endElementIndex = endElementIndex;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setStartElementIndex(int startElementIndex) {
        this.startElementIndex = startElementIndex;
    }
}
