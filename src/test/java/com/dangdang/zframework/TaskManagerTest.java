/*
 * Runs one BaseTask through a new TaskManager and checks its threads. compute records its thread
 * and returns 42, and onResult records its own thread and the value. The test polls, idling the
 * main looper between sleeps, until the result is set. The result must then arrive on the main
 * looper's thread, and that thread must differ from the one that ran compute.
 */
package com.dangdang.zframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dangdang.zframework.task.BaseTask;
import com.dangdang.zframework.task.TaskManager;

import org.junit.Test;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class TaskManagerTest {
	@After
	public void forgetApp() throws Exception {
		com.dangdang.original.AppTestSupport.resetSingletons();
	}

	/**
	 * volatile because compute writes it from a worker thread and the test reads it afterwards.
	 */
	private volatile Thread computeThread;
	private Thread resultThread;
	private Object result;

	@Test
	public void computesOnWorkerAndDeliversOnMainLooper() throws Exception {
		new TaskManager().addTask(new BaseTask() {
			@Override
			public Object compute() {
				computeThread = Thread.currentThread();
				return 6 * 7;
			}

			@Override
			public void onResult(Object r) {
				resultThread = Thread.currentThread();
				result = r;
			}
		});
		// The loop runs up to 100 rounds of 20 ms, about 2 s, and ends as soon as onResult has set
		// result.
		for (int i = 0; i < 100 && result == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The expected 42 is boxed to an Integer, which matches the autoboxed 6 * 7.
		assertEquals(42, result);
		assertSame(Looper.getMainLooper().getThread(), resultThread);
		// If one thread had run both compute and onResult, the task would not have used a separate
		// worker.
		assertNotSame(resultThread, computeThread);
	}
}
