package com.dangdang.original.reader.domain;

import java.io.Serializable;

/**
 * The first and last element of a page within its chapter, both included.
 */
public class IndexRange implements Serializable {
    private static final long serialVersionUID = 1L;

    private int startIndex;
    private int endIndex;

    public IndexRange(int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    /**
     * True when the range holds no element: a negative bound or an end before the start.
     */
    public boolean hasInValid() {
        return startIndex < 0 || endIndex < 0 || endIndex < startIndex;
    }

    @Override
    public String toString() {
        return "[" + startIndex + "-" + endIndex + "]";
    }
}
