/*
 * A lazily created singleton factory whose createManager returns a DownloadBookManager. This
 * completes the chain factory, then DownloadBookManager, then DownloadBookQueue, then
 * DownloadBookTask.
 */
package com.dangdang.original.network.base;

import com.dangdang.zframework.network.download.DownloadManager;
import com.dangdang.zframework.network.download.DownloadManagerFactory;

public class DownloadBookManagerFactory extends DownloadManagerFactory {

    private static DownloadBookManagerFactory instance;

    /**
     * Synchronization ensures that concurrent first calls still create exactly one instance.
     */
    public static synchronized DownloadBookManagerFactory getInstance() {
        if (instance == null) {
            instance = new DownloadBookManagerFactory();
        }
        return instance;
    }

    private DownloadBookManagerFactory() {
        super((byte) 0);
    }

    @Override
    protected final DownloadManager createManager(final DownloadModule module) {
        return new DownloadBookManager(module);
    }
}
