package com.dangdang.zframework.network.download;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one manager per module object; subclasses choose the manager class.
 */
public class DownloadManagerFactory {

	private static DownloadManagerFactory instance;
	private final Map<DownloadModule, IDownloadManager> managers = new HashMap<DownloadModule, IDownloadManager>();

	protected DownloadManagerFactory(byte ignored) {
	}

	public static synchronized DownloadManagerFactory getInstance() {
		if (instance == null) {
			instance = new DownloadManagerFactory((byte) 0);
		}
		return instance;
	}

	public synchronized IDownloadManager getDownloadManager(DownloadModule module) {
		IDownloadManager manager = managers.get(module);
		if (manager == null) {
			manager = createManager(module);
			managers.put(module, manager);
		}
		return manager;
	}

	protected DownloadManager createManager(DownloadModule module) {
		return new DownloadManager(module);
	}

	/**
	 * Names a group of downloads that share one manager and queue. maxTask is how many of them
	 * run at once (1 unless set).
	 */
	public static class DownloadModule {
		final String name;
		int type;
		int maxTask = 1;

		public DownloadModule(String name) {
			this.name = name;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setMaxTask(int maxTask) {
			this.maxTask = maxTask;
		}
	}
}
