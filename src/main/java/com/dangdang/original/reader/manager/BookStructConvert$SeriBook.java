package com.dangdang.original.reader.manager;

import com.dangdang.original.reader.domain.TxtChapter;

import java.io.Serializable;
import java.util.List;

/**
 * The form in which a book's chapters and file size are stored. Without a serialVersionUID,
 * changing its fields makes older cache files fail to load as null.
 */
public class BookStructConvert$SeriBook implements Serializable
{
    private List<TxtChapter> chapters;

    private long fileSize = 0;

    public final long getFileSize()
    {
        return fileSize;
    }

    public final void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }

    public final void setChapters(List<TxtChapter> chapters)
    {
        this.chapters = chapters;
    }

    public final List<TxtChapter> getChapters()
    {
        return chapters;
    }

}
