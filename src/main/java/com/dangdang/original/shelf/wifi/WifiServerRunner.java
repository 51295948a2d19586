/*
 * Holds one process-wide Wi-Fi server. start creates and starts it only when none is held, and
 * clears it if starting throws so a later call can retry; pause clears its busy flag; stop halts
 * it and drops the reference.
 */
package com.dangdang.original.shelf.wifi;

import android.content.Context;

import java.io.IOException;

public class WifiServerRunner {
	
	private volatile static WifiManager instance;
	
	public static synchronized void start(Context context) {
		if (instance == null) {
			instance = new WifiManagerImpl(context);
			try {
				instance.start();
			} catch (IOException e) {
				e.printStackTrace();
				instance = null;
			}
		}
	}

	public static void pause() {
		if (instance != null) {
			instance.busy = false;
		}
	}

	public static void stop() {
		if (instance != null) {
			instance.stop();
			instance = null;
		}
	}
}
