package com.dangdang.zframework.task;

/**
 * A job for TaskManager: compute() runs on its worker thread, then onResult() gets the value on
 * the main thread.
 */
public abstract class BaseTask {

	public BaseTask() {
	}

	public abstract Object compute();

	public abstract void onResult(Object result);
}
