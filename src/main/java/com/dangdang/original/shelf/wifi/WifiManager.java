/*
 * Runs a small HTTP server. start binds port 11111 and launches a daemon listener that accepts
 * connections, wraps each in a WifiHttpSession and runs it on a five-thread pool. Each task's
 * socket is kept, so stop can close unfinished connections. Subclasses supply handleRequest and
 * may override onFileUploaded, and sessions on pool threads write the busy, remainingBytes and
 * contentLength fields.
 */
package com.dangdang.original.shelf.wifi;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * open/ main http handling plus manages connections and handling of errors.
 */
public abstract class WifiManager {

	ServerSocket serverSocket;
	private String host = "";
	private int port = 0;
	private Thread listenerThread;
	/**
	 * Set while a POST upload runs, so concurrent uploads get a busy reply; volatile because pool
	 * threads set and clear it.
	 */
	protected volatile boolean busy = false;
	protected volatile long remainingBytes = 0;
	protected long contentLength = 0;
	/**
	 * Lets only the first accepted connection broadcast "wifi_connecting".
	 */
	protected volatile boolean firstRequest = true;
	private Context context;
	ExecutorService executor;
	/**
	 * Synchronized map from each task's future to its socket; stop iterates it inside a
	 * synchronized block, as iteration over such a map requires.
	 */
	Map<Future<Integer>, Socket> activeSockets;
	

	public WifiManager(Context context) {
		// A null host makes start bind the wildcard address, which covers all local interfaces.
		this.host = null;
		this.port = 11111;
		executor = Executors.newFixedThreadPool(5);
		this.activeSockets = Collections.synchronizedMap(new HashMap<Future<Integer>, Socket>());
		this.context = context;
	}

	

	/**
	 * Start the server
	 * 
	 * 
	 * @throws IOException
	 *             if the server socket cannot be opened or bound.
	 */
	public final void start() throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.bind((host != null) ? new InetSocketAddress(host, port)
				: new InetSocketAddress(port));
		listenerThread = new Thread(new ListenerRunnable(this));
		listenerThread.setDaemon(true);
		listenerThread.setName("DDReader Wifi Listener");
		listenerThread.start();

	}

	protected void onFileUploaded(String fileUri) {
	};

	protected abstract Response handleRequest(String uri,
			Method method,
			Map<String, String> headers);
	protected void notifyConnecting(){
		Intent intent=new Intent("wifi_connecting");
		context.sendBroadcast(intent);
	}
	/**
	 * Stop the server and terminate any ongoing connections.
	 */
	public final void stop() {
		try {
			// Closing the server socket makes the listener's blocked accept throw, which ends its
			// loop.
			serverSocket.close();
			listenerThread = null;
			// shutdownNow interrupts running tasks, but a thread blocked on socket reads keeps
			// waiting until its socket is closed below.
			executor.shutdownNow();
			synchronized (activeSockets) {
			Set<Future<Integer>> keys = activeSockets.keySet();
			for (Future<Integer> key : keys) {
				if (!key.isDone()) {
					Socket sock = activeSockets.get(key);
					try {
						if (sock.getInputStream() != null)
							sock.getInputStream().close();
						if (sock.getOutputStream() != null)
							sock.getOutputStream().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						sock.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					key.cancel(true);
				}
			}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	public enum Method {
		GET, PUT, POST, DELETE;

		/**
		 * Matches constant names without regard to case; unknown or null names give null.
		 */
		static Method fromName(String name) {
			for (Method m : Method.values()) {
				if (m.toString().equalsIgnoreCase(name)) {
					return m;
				}
			}
			return null;
		}
	}

	static class ListenerRunnable implements Runnable {
		final WifiManager manager;

		ListenerRunnable(WifiManager wifiManager) {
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
					TaskRunnable task = new TaskRunnable(manager, session, sock);
					// The Integer result is fixed at 0; the future serves only as the key for
					// finding the socket.
					Future<Integer> future = manager.executor.submit(task, 0);
					manager.activeSockets.put(future, sock);
				}
			} catch (IOException e) {
				// Any accept failure, including the one stop causes, ends listening and clears
				// busy.
				manager.busy = false;
				e.printStackTrace();
			}
		}
	}

	static class TaskRunnable implements Runnable {
		final WifiManager manager;
		private WifiHttpSession session;
		private Socket sock;

		public TaskRunnable(WifiManager manager,WifiHttpSession session, Socket sock) {
			this.manager=manager;
			this.session = session;
			this.sock = sock;
		}

		@Override
		public void run() {
			// serve already closes the input stream; once the session ends, the socket and both of
			// its streams are closed here.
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
}
