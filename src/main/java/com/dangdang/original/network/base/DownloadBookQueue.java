/*
 * A download queue that overrides createTask to wrap each IDownload entity and its callback in a
 * DownloadBookTask. DownloadBookManager creates it with the module and a task count.
 */
package com.dangdang.original.network.base;

import com.dangdang.zframework.network.download.DownloadManagerFactory;
import com.dangdang.zframework.network.download.DownloadQueue;
import com.dangdang.zframework.network.download.DownloadTask;
import com.dangdang.zframework.network.download.IDownload;

public class DownloadBookQueue extends DownloadQueue {

    public DownloadBookQueue(final DownloadManagerFactory.DownloadModule module, final int taskNum) {
        super(module, taskNum);
    }

    @Override
    public final DownloadTask createTask(final IDownload entity, final DownloadCallback callback) {
        // A new task is built on every call, with the callback passed through unchanged.
        return new DownloadBookTask(entity, callback);
    }

}
