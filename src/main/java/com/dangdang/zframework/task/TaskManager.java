package com.dangdang.zframework.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs tasks one after another on a single worker thread and posts each result to the main
 * thread. cancelAll() drops the tasks not yet run and the results not yet delivered.
 */
public class TaskManager {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ExecutorService executor;
	/**
	 * Raised by cancelAll(); a task added before that carries an older value and is dropped.
	 */
	private volatile int generation = 0;

	public TaskManager() {
	}

	/**
	 * Priority of the worker thread.
	 */
	protected int getThreadPriority() {
		return Thread.NORM_PRIORITY;
	}

	public void addTask(final BaseTask task) {
		final int taskGeneration = generation;
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				if (taskGeneration != generation) {
					return;
				}
				final Object result = task.compute();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (taskGeneration == generation) {
							task.onResult(result);
						}
					}
				});
			}
		});
	}

	public synchronized void cancelAll() {
		generation++;
	}

	private synchronized ExecutorService getExecutor() {
		if (executor == null) {
			final int priority = getThreadPriority();
			executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "TaskManager");
					thread.setDaemon(true);
					thread.setPriority(priority);
					return thread;
				}
			});
		}
		return executor;
	}
}
