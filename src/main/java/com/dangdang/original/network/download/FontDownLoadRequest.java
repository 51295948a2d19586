/*
 * Describes a resumable download keyed by a product id. setParams stores the offset, size and
 * destination, and either keeps the given URL or builds one; the getters expose these values to
 * the download framework. The product id also serves as the tag.
 */
package com.dangdang.original.network.download;

import com.dangdang.original.OriginalConfig;
import com.dangdang.zframework.network.download.IDownload;

import java.io.File;

public class FontDownLoadRequest extends IDownload.GetDownload {

    private String url;
    private File file;
    private long startOffset;
    private boolean generatedUrl = false;
    private String productId;
    private long totalSize;

    /**
     * A null url makes the request build its own from the mobile API base, e.g. productId P7 gives
     * the base followed by action=download&productId=P7. generatedUrl is then set and stays true
     * through any later setParams call.
     */
    public final void setParams(String productId, long startOffset,
                                        long totalSize, String url,
                                        File file) {
        this.productId = productId;
        this.startOffset = startOffset;
        this.totalSize = totalSize;
        this.file = file;
        if (url == null) {
            generatedUrl = true;
            StringBuilder builder = new StringBuilder(
                    OriginalConfig.mobileApiUrl);
            builder.append("action=download");
            builder.append("&productId=").append(productId);
            this.url = builder.toString();
        } else {
            this.url = url;
        }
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
        return startOffset;
    }

    @Override
    public final Object getTag() {
        return productId;
    }

    /**
     * True only for a URL built in setParams, so a URL supplied by the caller is not marked for
     * appended parameters.
     */
    @Override
    public final boolean shouldAppendParams() {
        return generatedUrl;
    }
}
