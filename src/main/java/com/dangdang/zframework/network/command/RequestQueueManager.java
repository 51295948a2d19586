package com.dangdang.zframework.network.command;

import android.content.Context;

import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.RequestConstant;
import com.dangdang.zframework.utils.DangDangParams;
import com.dangdang.zframework.utils.GZipUtil;
import com.dangdang.zframework.utils.StreamUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs requests on a small pool of worker threads over HttpURLConnection and hands each answer to
 * the request's listener on that worker thread. Requests are kept by tag until they finish, so
 * cancelAll(tag) can stop their delivery.
 */
public class RequestQueueManager {

	private static final String TAG = "RequestQueueManager";
	private static final int THREAD_COUNT = 4;
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private final ExecutorService executor;
	/**
	 * Requests added and not yet finished or cancelled. Guarded by itself.
	 */
	private final List<Entry> entries = new ArrayList<Entry>();

	private static final class Entry {
		final Request<?> request;
		final Object tag;

		Entry(Request<?> request, Object tag) {
			this.request = request;
			this.tag = tag;
		}
	}

	public RequestQueueManager(Context context) {
		executor = Executors.newFixedThreadPool(THREAD_COUNT, new ThreadFactory() {
			private final AtomicInteger count = new AtomicInteger();

			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "RequestQueue-" + count.incrementAndGet());
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	public void addRequest(Request<?> request, Object tag) {
		request.resetCancel();
		final Entry entry = new Entry(request, tag);
		synchronized (entries) {
			entries.add(entry);
		}
		try {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					execute(entry);
				}
			});
		} catch (RejectedExecutionException e) {
			// The queue was stopped; the request is dropped.
			remove(entry);
			LogM.log(TAG, "queue stopped, request dropped");
		}
	}

	/**
	 * Cancels every unfinished request added with this tag.
	 *
	 * @return the URLs of the cancelled requests
	 */
	public ArrayList<String> cancelAll(Object tag) {
		ArrayList<String> urls = new ArrayList<String>();
		synchronized (entries) {
			Iterator<Entry> it = entries.iterator();
			while (it.hasNext()) {
				Entry entry = it.next();
				if (tag == null ? entry.tag == null : tag.equals(entry.tag)) {
					it.remove();
					entry.request.cancel();
					String url = entry.request.getUrl();
					if (url != null) {
						urls.add(url);
					}
				}
			}
		}
		return urls;
	}

	/**
	 * Cancels everything and stops the worker threads; later requests are dropped.
	 */
	public void stopAll() {
		synchronized (entries) {
			for (Entry entry : entries) {
				entry.request.cancel();
			}
			entries.clear();
		}
		executor.shutdownNow();
	}

	private void remove(Entry entry) {
		synchronized (entries) {
			entries.remove(entry);
		}
	}

	private void execute(Entry entry) {
		Request<?> request = entry.request;
		if (request.isCancelled()) {
			remove(entry);
			return;
		}
		OnCommandListener.NetResult result = new OnCommandListener.NetResult();
		Object data = null;
		try {
			result.url = request.buildUrl();
			byte[] body = fetch(request, result);
			if (body != null) {
				data = request.parseResponse(body);
			}
		} catch (Exception e) {
			LogM.log(TAG, "request failed, url=" + result.url + ", " + e);
		} finally {
			request.connection = null;
			remove(entry);
		}
		deliver(request, data, result);
	}

	/**
	 * Sends the request and returns the answer's body, or null when there is no URL or the status
	 * is not 2xx. result.code gets the HTTP status.
	 */
	private static byte[] fetch(Request<?> request, OnCommandListener.NetResult result) throws IOException {
		String url = result.url;
		if (url == null || url.length() == 0) {
			return null;
		}
		if (request.shouldAppendParams()) {
			url = appendPublicParams(url);
		}
		String charset = request.getEncoding();
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url, charset)).openConnection();
		request.connection = conn;
		try {
			if (request.isCancelled()) {
				return null;
			}
			conn.setConnectTimeout(request.getTimeout());
			conn.setReadTimeout(request.getTimeout());
			conn.setUseCaches(request.shouldCache());
			if (request.getHttpMode() == RequestConstant.HttpMode.POST) {
				String params = request.getParams();
				byte[] out = (params == null ? "" : params).getBytes(charset);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
				conn.setFixedLengthStreamingMode(out.length);
				OutputStream os = conn.getOutputStream();
				try {
					os.write(out);
				} finally {
					os.close();
				}
			}
			result.code = conn.getResponseCode();
			LogM.log(TAG, "code=" + result.code + ", url=" + result.url);
			if (result.code / 100 != 2) {
				return null;
			}
			byte[] data = StreamUtil.readBytes(conn.getInputStream());
			if (data != null && "gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				data = GZipUtil.gunzip(data);
			}
			return data;
		} finally {
			conn.disconnect();
		}
	}

	@SuppressWarnings("unchecked")
	private static void deliver(Request<?> request, Object data, OnCommandListener.NetResult result) {
		OnCommandListener<Object> listener = (OnCommandListener<Object>) request.getOnCommandListener();
		if (listener == null || request.isCancelled()) {
			return;
		}
		try {
			if (data != null) {
				listener.onSuccess(data, result);
			} else {
				listener.onFailed(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Public parameters go into the query string; they start with "&".
	 */
	private static String appendPublicParams(String url) {
		String params = DangDangParams.getPublicParams();
		if (params.length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "") + params;
	}

	/**
	 * Percent-encodes, in the given charset, the characters a URL may not carry as they are
	 * (spaces, quotes, braces, non-ASCII...). Values the callers encoded already stay as they are.
	 */
	private static String encodeUrl(String url, String charset) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder(url.length());
		int i = 0;
		while (i < url.length()) {
			int cp = url.codePointAt(i);
			i += Character.charCount(cp);
			if (cp > 0x20 && cp < 0x7f && "\"<>\\^`{|}".indexOf(cp) < 0) {
				sb.appendCodePoint(cp);
			} else {
				for (byte b : new String(Character.toChars(cp)).getBytes(charset)) {
					sb.append('%').append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
				}
			}
		}
		return sb.toString();
	}
}
