package com.dangdang.original.shelf.wifi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class WifiManager$TaskRunnable implements Runnable {
	final WifiManager manager;
	private WifiHttpSession session;
	private Socket sock;

	public WifiManager$TaskRunnable(WifiManager manager,WifiHttpSession session, Socket sock) {
		this.manager=manager;
		this.session = session;
		this.sock = sock;
	}

	@Override
	public void run() {
		session.serve();
		if (sock != null) {
			try {
				InputStream in = sock.getInputStream();
				OutputStream out = sock.getOutputStream();
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				sock.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}
}
