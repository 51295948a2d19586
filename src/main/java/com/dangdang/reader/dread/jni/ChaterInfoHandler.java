package com.dangdang.reader.dread.jni;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the pages of one chapter from nTxtWrap.getChapterInfo, each as {firstElement, lastElement}.
 */
public class ChaterInfoHandler {
    private final List<int[]> pageInfos = new ArrayList<int[]>();

    public List<int[]> getPageInfos() {
        return pageInfos;
    }

    public void reset() {
        pageInfos.clear();
    }

    /**
     * Called by the native code once per page, in page order.
     */
    public void addPageInfo(int startIndex, int endIndex) {
        pageInfos.add(new int[]{startIndex, endIndex});
    }
}
