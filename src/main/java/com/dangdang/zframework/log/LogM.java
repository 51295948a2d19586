package com.dangdang.zframework.log;

import android.util.Log;

/**
 * Wrapper over android.util.Log. Nothing is written until init() has run. One-argument forms log
 * under the tag "LogM"; getLog(Class) gives a logger tagged with the class's simple name.
 */
public class LogM {

	private static final String DEFAULT_TAG = "LogM";
	private static volatile boolean enabled = false;

	private final String tag;

	private LogM(String tag) {
		this.tag = tag;
	}

	/**
	 * Switches logging on.
	 */
	public static void init() {
		enabled = true;
	}

	public static LogM getLog(Class<?> clazz) {
		return new LogM(clazz.getSimpleName());
	}

	/**
	 * Logs under this logger's tag, as an error when err is true, else as debug.
	 */
	public void log(boolean err, String msg) {
		if (err) {
			write(Log.ERROR, tag, msg);
		} else {
			write(Log.DEBUG, tag, msg);
		}
	}

	public static void log(String msg) {
		write(Log.DEBUG, DEFAULT_TAG, msg);
	}

	public static void log(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void logWithTag(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void print(String msg) {
		write(Log.DEBUG, DEFAULT_TAG, msg);
	}

	public static void d(String msg) {
		write(Log.DEBUG, DEFAULT_TAG, msg);
	}

	public static void d(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void debug(String msg) {
		write(Log.DEBUG, DEFAULT_TAG, msg);
	}

	public static void debug(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void v(String msg) {
		write(Log.VERBOSE, DEFAULT_TAG, msg);
	}

	public static void i(String msg) {
		write(Log.INFO, DEFAULT_TAG, msg);
	}

	public static void i(String tag, String msg) {
		write(Log.INFO, tag, msg);
	}

	public static void info(String tag, String msg) {
		write(Log.INFO, tag, msg);
	}

	public static void logInfo(String tag, String msg) {
		write(Log.INFO, tag, msg);
	}

	public static void warn(String tag, String msg) {
		write(Log.WARN, tag, msg);
	}

	public static void e(String msg) {
		write(Log.ERROR, DEFAULT_TAG, msg);
	}

	public static void error(String msg) {
		write(Log.ERROR, DEFAULT_TAG, msg);
	}

	public static void error(String tag, String msg) {
		write(Log.ERROR, tag, msg);
	}

	public static void logError(String msg) {
		write(Log.ERROR, DEFAULT_TAG, msg);
	}

	private static void write(int priority, String tag, String msg) {
		if (enabled) {
			// Log rejects a null message, so null is written as "null".
			Log.println(priority, String.valueOf(tag), String.valueOf(msg));
		}
	}
}
