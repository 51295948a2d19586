/*
 * A download manager whose only change is that createQueue builds a DownloadBookQueue. Each queue
 * it creates therefore produces DownloadBookTask instances.
 */
package com.dangdang.original.network.base;

import com.dangdang.zframework.network.download.DownloadManager;
import com.dangdang.zframework.network.download.DownloadManagerFactory;
import com.dangdang.zframework.network.download.DownloadQueue;

public class DownloadBookManager extends DownloadManager {

    public DownloadBookManager(final DownloadManagerFactory.DownloadModule module) {
        super(module);
    }

    @Override
    public final DownloadQueue createQueue(final int queueNum) {
        // The inherited downloadModule, set through the constructor, is passed to each new queue
        // together with its number.
        return new DownloadBookQueue(downloadModule, queueNum);
    }
}
