package com.dangdang.zframework.network.download;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One queue per manager, made on first use with the module's task limit. Every listener hears
 * every download of this manager; a second listener under the same class replaces the first.
 */
public class DownloadManager implements IDownloadManager {

	protected DownloadManagerFactory.DownloadModule downloadModule;
	private final Map<Class<?>, IDownloadListener> listeners = new LinkedHashMap<Class<?>, IDownloadListener>();
	private DownloadQueue queue;

	public DownloadManager(DownloadManagerFactory.DownloadModule module) {
		this.downloadModule = module;
	}

	public DownloadQueue createQueue(int queueNum) {
		return new DownloadQueue(downloadModule, queueNum);
	}

	private synchronized DownloadQueue getQueue() {
		if (queue == null) {
			queue = createQueue(downloadModule.maxTask);
			queue.listeners = listeners;
		}
		return queue;
	}

	@Override
	public void enqueueDownload(IDownload download) {
		getQueue().enqueue(download);
	}

	@Override
	public void addListener(Class<?> clazz, IDownloadListener listener) {
		synchronized (listeners) {
			listeners.put(clazz, listener);
		}
	}

	/**
	 * The queued or running download that is this one or has its URL, or null.
	 */
	@Override
	public IDownload getDownload(IDownload download) {
		return getQueue().find(download);
	}
}
