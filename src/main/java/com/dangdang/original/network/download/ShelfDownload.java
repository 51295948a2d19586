/*
 * Tracks a whole-book download for a shelf entry. setBook derives the URL, the zip destination and
 * the resume offset from a ShelfBook, and the getters feed these to the download framework. It
 * also carries a status, a changed flag, a position and a result code for callers that follow
 * progress. setBook must come before updateBookSize, which writes through to the held book.
 */
package com.dangdang.original.network.download;

import com.dangdang.original.OriginalConfig;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.zframework.network.download.DownloadConstant;
import com.dangdang.zframework.network.download.IDownload;

import java.io.File;

public class ShelfDownload extends IDownload.GetDownload {

    private long   downloadedSize;
    private long   bookSize;
    private File   file;
    private String url;
    private String mediaId;
    private DownloadConstant.Status status;
    /**
     * 书籍状态是否改变了
     */
    private boolean                 changed = false;
    private ShelfBook               book;
    /**
     * 网络请求返回信息的状态码
     */
    private ResultExpCode           resultCode;
    private long                    position;

    /**
     * 更新书籍的总大小信息
     *
     * @param bookSize 更新后的书籍大小
     */
    public final void updateBookSize(long bookSize) {
        // Marks the entry changed only when the size actually differs. The new size is copied into
        // the ShelfBook too, so setBook must already have run.
        if (this.bookSize != bookSize) {
            changed = true;
        }
        this.bookSize = bookSize;
        book.setBookSize(this.bookSize);
    }

    /**
     * 更新服务器返回的书籍下载状态
     *
     * @param resultCode 服务器返回的状态
     */
    public final void setResultCode(ResultExpCode resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * 设置下载信息
     *
     * @param book 需要下载的书籍bean对像
     */
    public final void setBook(ShelfBook book) {
        this.url = new StringBuilder(
                OriginalConfig.mediaApiUrl)
                .append("action=downloadMediaWhole").append("&mediaId=").append(book.getMediaId()).toString();
        String bookStoreDir = book.getBookDir();
        if (bookStoreDir == null) {
            throw new RuntimeException("book store dir is null");
        }

        // The trailing slash is dropped before adding .zip, e.g. the book dir books/m1/ becomes
        // the file books/m1.zip next to that directory.
        if (bookStoreDir.endsWith("/")) {
            bookStoreDir = bookStoreDir.substring(0, bookStoreDir.length() - 1);
        }
        bookStoreDir += ".zip";
        this.file = new File(bookStoreDir);
        this.mediaId = book.getMediaId();
        this.book = book;
        this.bookSize = book.getBookSize();
        // A partial file from an earlier attempt sets the resume offset to its length. The offset
        // is fixed here and is not updated as the download proceeds.
        if (file.exists() && file.isFile()) {
            this.downloadedSize = file.length();
        } else {
            this.downloadedSize = 0;
        }

        // A file longer than the recorded size is not treated as a partial download, so the
        // download restarts at zero. For example, a 500-byte file with size 1000 resumes at 500,
        // but with size 400 it resumes at 0.
        if (this.downloadedSize > bookSize) {
            this.downloadedSize = 0;
        }
    }

    /**
     * changed reflects only this comparison, so calling with an unchanged status clears a flag
     * that updateBookSize set earlier.
     */
    public final void setStatus(DownloadConstant.Status status) {
        if (this.status != status) {
            changed = true;
        } else {
            changed = false;
        }
        this.status = status;
    }

    @Override
    public final long getTotalSize() {
        return bookSize;
    }

    @Override
    public final String getUrl() {
        return url;
    }

    public final void setPosition(long position) {
        this.position = position;
    }

    @Override
    public final File getDestFile() {
        return file;
    }

    @Override
    public final long getOffset() {
        return downloadedSize;
    }

    public final DownloadConstant.Status getStatus() {
        return status;
    }

    public final boolean isChanged() {
        return changed;
    }

    public final String getMediaId() {
        return mediaId;
    }

    public final long getPosition() {
        return position;
    }

    public final ShelfBook getBook() {
        return book;
    }
}
