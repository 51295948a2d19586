/*
 * Plain holder for a resumable download: setParams stores the offset, total size, URL and
 * destination, and the getters return them unchanged to the download framework.
 */
package com.dangdang.original.network.download;

import com.dangdang.zframework.network.download.IDownload;

import java.io.File;

public class UpgradeDownload extends IDownload.GetDownload {

    private long downloadedSize;
    private long totalSize;
    private File file;
    private String url;

    /**
     * downloadedSize is used as the resume offset exactly as given; no check against totalSize or
     * the file on disk is done here.
     */
    public final void setParams(long downloadedSize, long totalSize,
                                        String url, File file) {
        this.downloadedSize = downloadedSize;
        this.totalSize = totalSize;
        this.url = url;
        this.file = file;
    }

    @Override
    public final long getTotalSize() {
        return totalSize;
    }

    @Override
    public final String getUrl() {
        return url;
    }

    @Override
    public final File getDestFile() {
        return file;
    }

    @Override
    public final long getOffset() {
        return downloadedSize;
    }

    /**
     * Returns the stored url unchanged, the same value as getUrl.
     */
    @Override
    public final String getFullUrl() {
        return url;
    }
}
