package com.dangdang.original.shelf.wifi;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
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
	protected volatile boolean busy = false;
	protected volatile long remainingBytes = 0;
	protected long contentLength = 0;
	protected volatile boolean firstRequest = true;
	private Context context;
	ExecutorService executor;
	Map<Future<Integer>, Socket> activeSockets;
	

	public WifiManager(Context context) {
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
		listenerThread = new Thread(new WifiManager$1(this));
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
			serverSocket.close();
			listenerThread = null;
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

		static Method fromName(String name) {
			for (Method m : Method.values()) {
				if (m.toString().equalsIgnoreCase(name)) {
					return m;
				}
			}
			return null;
		}
	}
}
