/*
 * Describes one chapter download for the download framework: prepare builds the request URL and
 * the destination file from a media id and a chapter id, and the overridden getters hand those
 * values to the framework. prepare must run before getUrl or getDestFile, which return null until
 * then.
 */
package com.dangdang.original.network.download;

import com.dangdang.original.OriginalConfig;
import com.dangdang.original.common.util.BookFileUtil;
import com.dangdang.zframework.network.download.IDownload;
import com.dangdang.zframework.utils.StringUtil;

import java.io.File;

/**
 * 书籍下载封装类
 *
 */
public class DownloadMedia extends IDownload.GetDownload {

    private String downloadUrl;			// 下载地址
    private File file;					// 保存文件路径

    /**
     * 设置章节的下载地址和保存文件路径
     */
    public final void prepare(String mediaId, String chapterId, boolean isAutoBuy) {
        // 组装下载地址信息

        StringBuilder builder = new StringBuilder(OriginalConfig.mediaApiUrl);

        // Example: mediaId M1 and chapterId C2 with auto-buy give the API base followed by
        // action=downloadMedia&platform=1&mediaId=M1&chapterId=C2&autoBuy=1.
        builder.append("action=downloadMedia").append("&platform=")
                .append("1");
        builder.append("&mediaId=").append(mediaId);
        builder.append("&chapterId=").append(chapterId);

        // 自动购买
        if (isAutoBuy) {
            builder.append("&autoBuy=").append("1");
        }

        if (!StringUtil.isEmpty(null)) {
            builder.append("&columnType=").append((String) null);
        }

        downloadUrl = builder.toString();

        // 组装文件信息
        file = new File(BookFileUtil.getChapterFilePath(mediaId, chapterId));
    }

    /**
     * Total size and offset are both fixed at zero, so no resume position is reported even if the
     * chapter file already exists.
     */
    @Override
    public final long getTotalSize() {
        return 0;
    }

    @Override
    public final String getUrl() {
        return downloadUrl;
    }

    @Override
    public final File getDestFile() {
        return file;
    }

    @Override
    public final long getOffset() {
        return 0;
    }

}
