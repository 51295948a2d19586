package com.dangdang.zframework.network.download;

import com.dangdang.zframework.log.LogM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs up to taskNum downloads at a time, in enqueue order, and turns each task's callbacks into
 * IDownloadListener events for the listeners of its manager.
 */
public class DownloadQueue {

	private static final int EVENT_TOTAL_SIZE = 0;
	private static final int EVENT_DOWNLOADING = 1;
	private static final int EVENT_PAUSE = 2;
	private static final int EVENT_FINISH = 3;
	private static final int EVENT_FAILED = 4;

	private final ThreadPoolExecutor executor;
	/**
	 * Downloads queued or running, in enqueue order.
	 */
	private final List<IDownload> downloads = new ArrayList<IDownload>();
	/**
	 * The manager's own map, so listeners added after the queue was made are also told.
	 */
	Map<Class<?>, IDownloadManager.IDownloadListener> listeners;

	public DownloadQueue(final DownloadManagerFactory.DownloadModule module, int taskNum) {
		int threads = Math.max(1, taskNum);
		executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "download-" + module.name);
						thread.setDaemon(true);
						return thread;
					}
				});
		// Idle workers end, so a queue with nothing to do holds no threads.
		executor.allowCoreThreadTimeOut(true);
	}

	public DownloadTask createTask(IDownload download, DownloadCallback callback) {
		return new DownloadTask(download, callback);
	}

	final void enqueue(final IDownload download) {
		synchronized (downloads) {
			downloads.add(download);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The task is made on the worker, since making it opens the destination file.
					createTask(download, new TaskCallback()).run();
				} finally {
					synchronized (downloads) {
						downloads.remove(download);
					}
				}
			}
		});
	}

	/**
	 * The queued or running download that is the given one or has its URL, or null.
	 */
	final IDownload find(IDownload download) {
		synchronized (downloads) {
			for (IDownload d : downloads) {
				if (d == download || (d.getUrl() != null && d.getUrl().equals(download.getUrl()))) {
					return d;
				}
			}
		}
		return null;
	}

	private void dispatch(int event, IDownload download, IDownloadManager.Progress progress,
			DownloadConstant.Status status, IDownloadManager.DownloadExp exp) {
		IDownloadManager.DownloadInfo info = new IDownloadManager.DownloadInfo();
		info.url = download.getUrl();
		info.tag = download.getTag();
		// A copy, because the task keeps changing its own progress object.
		info.progress = new IDownloadManager.Progress();
		if (progress != null) {
			info.progress.current = progress.current;
			info.progress.total = progress.total;
		}
		info.file = download.getDestFile();
		info.status = status;
		info.download = download;
		List<IDownloadManager.IDownloadListener> targets;
		synchronized (listeners) {
			targets = new ArrayList<IDownloadManager.IDownloadListener>(listeners.values());
		}
		for (IDownloadManager.IDownloadListener listener : targets) {
			// A listener's exception must not reach the task, which would take it for a network
			// failure and download again.
			try {
				switch (event) {
					case EVENT_TOTAL_SIZE:
						listener.onFileTotalSize(info);
						break;
					case EVENT_DOWNLOADING:
						listener.onDownloading(info);
						break;
					case EVENT_PAUSE:
						listener.onPauseDownload(info);
						break;
					case EVENT_FINISH:
						listener.onDownloadFinish(info);
						break;
					default:
						listener.onDownloadFailed(info, exp);
						break;
				}
			} catch (Exception e) {
				LogM.logError(e.toString());
			}
		}
	}

	/**
	 * One per task. After a pause, a failure or the finish, the task's later calls are dropped,
	 * so each download ends with exactly one of those events.
	 */
	private final class TaskCallback implements DownloadCallback {
		private boolean ended = false;
		private IDownloadManager.Progress last;

		@Override
		public synchronized void onStart(IDownloadManager.Progress progress, int status, IDownload download) {
			if (!ended) {
				last = progress;
				dispatch(EVENT_TOTAL_SIZE, download, progress, DownloadConstant.Status.DOWNLOADING, null);
			}
		}

		@Override
		public synchronized void onProgress(IDownloadManager.Progress progress, int status, IDownload download) {
			if (!ended) {
				last = progress;
				dispatch(EVENT_DOWNLOADING, download, progress, DownloadConstant.Status.DOWNLOADING, null);
			}
		}

		@Override
		public synchronized void onPause(IDownloadManager.Progress progress, IDownload download) {
			if (!ended) {
				ended = true;
				dispatch(EVENT_PAUSE, download, progress, DownloadConstant.Status.PAUSE, null);
			}
		}

		@Override
		public synchronized void onComplete(IDownloadManager.Progress progress, int status, IDownload download) {
			// The task completes only with a 200 or 206 body; any other status comes as an error.
			if (!ended) {
				ended = true;
				dispatch(EVENT_FINISH, download, progress, DownloadConstant.Status.FINISH, null);
			}
		}

		@Override
		public synchronized void onError(int status, int errCode, IDownload download) {
			onError(status, errCode, null, download);
		}

		@Override
		public synchronized void onError(int status, int errCode, String errMsg, IDownload download) {
			if (!ended) {
				ended = true;
				IDownloadManager.DownloadExp exp = new IDownloadManager.DownloadExp();
				exp.statusCode = errCode;
				exp.responseCode = status;
				exp.errMsg = errMsg;
				dispatch(EVENT_FAILED, download, last, DownloadConstant.Status.FAILED, exp);
			}
		}
	}

	/**
	 * Task events. Error codes: 12 = failed after retries or a bad HTTP status, 21 = file I/O.
	 */
	public interface DownloadCallback {
		public void onStart(IDownloadManager.Progress progress, int status, IDownload download);
		public void onProgress(IDownloadManager.Progress progress, int status, IDownload download);
		public void onPause(IDownloadManager.Progress progress, IDownload download);
		public void onComplete(IDownloadManager.Progress progress, int status, IDownload download);
		public void onError(int status, int errCode, IDownload download);
		/** A failure whose answer body (errMsg) the listener reads, e.g. a server's refusal. */
		public void onError(int status, int errCode, String errMsg, IDownload download);
	}
}
