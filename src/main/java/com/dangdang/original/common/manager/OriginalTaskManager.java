/*
 * Runs TaskManager tasks on threads at the lowest priority.
 */
package com.dangdang.original.common.manager;

import com.dangdang.zframework.task.TaskManager;

public class OriginalTaskManager extends TaskManager {
	@Override
	protected final int getThreadPriority() {
		return Thread.MIN_PRIORITY;
	}
}
