package com.dangdang.original.reader.domain;

/**
 * Extends Comparable over the interface type, so footprints of any content type can be sorted
 * together in one list.
 */
public interface IFootprintData extends Comparable<IFootprintData> {
    /**
     * @return 添加足迹的时间
     */
    long getAddTime();

    /**
     * @return 足迹对应书籍的章节ID
     */
    int getChapterIndex();

    /**
     * @return 足迹对应书籍的章节名称
     */
    String getChapterName();

    /**
     * @return 足迹的摘要信息
     */
    String getContent();

    /**
     * 足迹类型，BookNote|BookMark
     */
    CONTENT_TYPE getContentType();

    /**
     * @return 足迹对应书籍的元素ID
     */
    int getElementIndex();

    /**
     * UNDEFINED marks a footprint whose kind is unknown; the other constants name the real kinds.
     */
    public enum CONTENT_TYPE {
        UNDEFINED, NOTE, //书摘
        BOOKMARK,//书签
        UNDERLINE,//划线
        READEND//读完
    }
}
