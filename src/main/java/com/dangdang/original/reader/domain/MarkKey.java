/*
 * Identifies a bookmark position by product ID, chapter index and element index, so it can serve
 * as a map or set key. equals compares all three values. hashCode hashes a composed string, for
 * example "p1-3[12]" for product p1, chapter 3 and element 12, so keys with equal fields always
 * get equal hashes.
 */
package com.dangdang.original.reader.domain;

public class MarkKey {
    private int chapterIndex;

    private int elementIndex;

    private String productId;

    /**
     * The no-arg constructor leaves productId null. equals calls equals on the other key's
     * productId, so productId must be set before the key is compared.
     */
    public MarkKey() {
    }

    public MarkKey(String productId, int chapterIndex, int elementIndex) {
        this.productId = productId;
        this.chapterIndex = chapterIndex;
        this.elementIndex = elementIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof MarkKey)) {
            return false;
        }
        MarkKey another = (MarkKey) o;
        return another.productId.equals(productId) && another.chapterIndex == chapterIndex
                && another.elementIndex == elementIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getElementIndex() {
        return elementIndex;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public int hashCode() {
        return new StringBuffer().append(productId).append("-").append(chapterIndex).append("[").append(elementIndex)
                .append("]").toString().hashCode();
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setElementIndex(int elementIndex) {
        this.elementIndex = elementIndex;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

}
