/*
 * Represents a book of type 2 with its chapter list, a byte key, a follow flag and the order
 * number of its last chapter. The constructor sets mediaId, the type and an empty chapter list. It
 * then takes the book directory path from DDFileManager and passes the media ID to
 * BookFileUtil.ensureDirectory. getChapterByIndex looks up a chapter by walking the list in order.
 */
package com.dangdang.original.reader.domain;

import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.common.util.BookFileUtil;
import com.dangdang.original.common.util.DDFileManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OriginalBook extends BaseReadBook {

    /**
     * 章节html在解压缩完成后，都放到原创图书的章节文件夹中，以该后缀名命名。
     */
    public static final String CHAPTER_INFO_FILE_EXT = ".html";
    /**
     * 所有书籍的存放根目录：/ddOriginal/
     */
    public final static String FILE_ROOT_PATH = "/ddOriginal/";
    private final static long serialVersionUID = 1L;
    private boolean autoBuy;
    /**
     * 已经关注
     */
    private boolean isFollow;
    /**
     * 最后一章的章节序号
     */
    private int lastIndexOrder;
    private byte bookkey[];

    /**
     * 当前图书的所有章节
     */
    private List<OriginalChapter> chapters;

    /**
     * initFiles must run after mediaId is assigned, because both the path lookup and the directory
     * call read it.
     */
    public OriginalBook(String mediaId) {
        this.mediaId = mediaId;
        this.bookType = 2;
        this.chapters = new ArrayList<OriginalChapter>();
        initFiles();
    }

    private void initFiles() {
        this.bookPath = DDFileManager.getBookDirPath(mediaId);
        BookFileUtil.ensureDirectory(mediaId);
    }

    public byte[] getBookKey() {
        return bookkey;
    }

    @Override
    public BaseChapter getChapterByIndex(int chapterIndex) {
        BaseChapter result = null;
        for (int i = 0; i < chapters.size(); i++) {
            if (chapterIndex == chapters.get(i).getIndex()) {
                result = chapters.get(i);
                break;
            }
        }
        return result;
    }

    @Override
    public List<OriginalChapter> getChapters() {
        return chapters;
    }

    public int getLastIndexOrder() {
        return lastIndexOrder;
    }

    public boolean isFollow() {
        return isFollow;
    }

    public void setBookKey(byte[] bookkey) {
        this.bookkey = bookkey;
    }

    /**
     * This replaces the list reference outright. If the list is null, getChapterByIndex will throw
     * when it calls chapters.size().
     */
    public void setChapters(List<OriginalChapter> chapters) {
        this.chapters = chapters;
    }

    public void setFollow(boolean isFollow) {
        this.isFollow = isFollow;
    }

    public void setLastIndexOrder(int lastIndexOrder) {
        this.lastIndexOrder = lastIndexOrder;
    }

    @Override
    public String toString() {
        return "OriginalBook [bookPath=" + bookPath + ", bookType=" + bookType + ", autoBuy=" + autoBuy + ", chapters="
                + chapters + ", isFollow=" + isFollow + ", isFull=" + isFull + ", lastIndexOrder=" + lastIndexOrder
                + ", mBookKey=" + Arrays.toString(bookkey) + ", from=" + from + ", mediaId=" + mediaId + ", title="
                + title + ", getCategoryIds()=" + getCategoryIds() + ", getDescs()=" + getDescs() + ", getCategorys()="
                + getCategorys() + ", getPublisher()=" + getPublisher() + ", getPublishDate()=" + getPublishDate()
                + "]";
    }

}
