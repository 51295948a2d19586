package com.dangdang.original.shelf.wifi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.Future;

class WifiManager$1 implements Runnable {
	final WifiManager manager;

	WifiManager$1(WifiManager wifiManager) {
		manager = wifiManager;
	}

	@Override
	public void run() {
		try {
			while (!manager.serverSocket.isClosed()) {
				final Socket sock = manager.serverSocket.accept();

				if (manager.firstRequest) {
					manager.firstRequest = false;
					manager.notifyConnecting();
				}

				InputStream inputStream = sock.getInputStream();
				OutputStream outputStream = sock.getOutputStream();
				WifiHttpSession session = new WifiHttpSession(manager, inputStream,
						outputStream);
				WifiManager$TaskRunnable task = new WifiManager$TaskRunnable(manager, session, sock);
				Future<Integer> future = manager.executor.submit(task, 0);
				manager.activeSockets.put(future, sock);
			}
		} catch (IOException e) {
			manager.busy = false;
			e.printStackTrace();
		}
	}
}
