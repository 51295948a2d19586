/*
 * Runs the HTTP side of a Wi-Fi book-transfer page. GET requests are routed by substrings of the
 * lower-cased URI: they list, report progress for, delete or check .txt/.pdf books in the Wi-Fi
 * storage folder, stream a book or a bundled web asset, and otherwise return the index page; any
 * other method gets "0". Every book path is built by storagePath and checked by isInStorage
 * against the canonical storage folder before it is read or deleted. The code reads the inherited
 * upload state (busy, contentLength, remainingBytes), and it keeps the shelf in step by adding a
 * book in onFileUploaded and removing one in deleteBook.
 */
package com.dangdang.original.shelf.wifi;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.shelf.TxtCommonParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

public class WifiManagerImpl extends WifiManager {

	/**
	 * Used to open bundled assets, send broadcasts and reach the shelf book service.
	 */
	private Context context;

	public WifiManagerImpl(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public final Response handleRequest(String uri, Method method, Map<String, String> headers) {
		Response response = null;
		if (Method.GET.equals(method)) {
			// Lower-casing with Locale.US makes the action and extension matching
			// case-insensitive, and it also lower-cases any book name taken from the URI.
			String url = uri.toLowerCase(Locale.US);
			if (url.contains("action=getbooklist")) {
				StringBuilder response2 = new StringBuilder("");
				String wifiPath = storagePath("");
				File file = new File(wifiPath);
				// Creating the folder first means a fresh install lists an empty folder instead of
				// failing.
				if (!file.exists()) {
					file.mkdirs();
				}
				File[] files = file.listFiles(new ReadFileFilter(this));
				if (files != null && files.length != 0) {
					long fileSize;
					String fileName;
					String modifyTime;
					// The JSON is built by hand; two files give "filenum":2 and two objects in
					// "filelist", with "url" carrying the bare file name.
					response2.append("{\"status\":0,\"filenum\":").append(files.length).append(", \"filelist\":[");
					int len = files.length;
					int i;
					for (i = 0; i < len; i ++) {
						fileSize = files[i].length();
						fileName = files[i].getName();
						modifyTime = DateFormat.format("yyyy-MM-dd kk:mm", files[i].lastModified()).toString();
						// A comma is written after every entry except the last, so the array has
						// no trailing comma.
						if (i < len - 1) {
							response2.append("{\"name\":\"").append(fileName).append("\", \"time\":\"")
									.append(modifyTime).append("\",\"size\":").append(fileSize)
									.append(",\"url\":\"").append(fileName).append("\"},");
						} else {
							response2.append("{\"name\":\"").append(fileName).append("\", \"time\":\"")
									.append(modifyTime).append("\",\"size\":").append(fileSize)
									.append(",\"url\":\"").append(fileName).append("\"}");
						}
					}
					response2.append("]}");
				} else if (files != null) {
					// An empty folder and a null listing both produce {"status":0,"filenum":0}
					// with no "filelist" key.
					response2.append("{\"status\":0,\"filenum\":").append(files.length).append("}");
				} else {
					int filesLength = 0;
					response2.append("{\"status\":0,\"filenum\":").append(filesLength).append("}");
				}
				response = new Response(Response.Status.OK, "text/plain", response2.toString());
			} else if (url.contains("action=getprogress")) {
				// A negative remaining count is clamped so progress never exceeds the total; for
				// example, contentLength 1000 with remainingBytes 300 reports progress 700.
				if (remainingBytes < 0) {
					remainingBytes = 0;
				}
				// The name is everything after "bookname=" (9 characters) up to the end of the
				// URI.
				String fileName = url.substring(url.indexOf("bookname=") + 9);
				File file = new File(storagePath("/" + fileName));
				String responseString;
				// A book already in storage reports its own length as both size and progress,
				// which reads as complete.
				if (isInStorage(file) && file.exists()) {
					responseString = "{\"status\":0, \"booksize\":" + file.length() + ",\"progress\":" + file.length() + "}";
				} else {
					long fileSize = contentLength - remainingBytes;
					responseString = "{\"status\":0, \"booksize\":" + contentLength + ",\"progress\":" + fileSize + "}";
				}
				response = new Response(Response.Status.OK, "text/plain", responseString);
			} else if (url.contains("action=deletebook")) {
				response = deleteBook(url, "text/plain");
			} else if (url.contains("action=isbookexit")) {
				response = checkBookExists(url, "text/plain");
			} else if (url.contains("action=beforeupload")) {
				// Status 2 means an upload is in progress, 1 means the name already exists, and 0
				// means the upload may go ahead.
				if (busy) {
					response = new Response(Response.Status.OK, "text/plain", "{\"status\":2}");
				} else {
					String fileName = url.substring(url.indexOf("bookname=") + 9);
					File file = new File(storagePath("/" + fileName));
					if (isInStorage(file) && file.exists()) {
						response = new Response(Response.Status.OK, "text/plain", "{\"status\":1}");
					} else {
						response = new Response(Response.Status.OK, "text/plain", "{\"status\":0}");
					}
				}
			} else if (url.endsWith(".txt")) {
				// Books are sent as octet-stream so the browser downloads them rather than
				// rendering them.
				response = serveFile(url, headers, "application/octet-stream");
			} else if (url.endsWith(".pdf")) {
				response = serveFile(url, headers, "application/octet-stream");
			} else if (url.endsWith(".css")) {
				response = serveAsset(url, "text/css");
			} else if (url.endsWith(".js")) {
				response = serveAsset(url, "application/x-javascript");
			} else if (url.endsWith(".jpg")) {
				response = serveAsset(url, "image/jpeg");
			} else if (url.endsWith(".gif")) {
				response = serveAsset(url, "image/gif");
			} else {
				// Every other GET, including "/", gets the bundled page "wifi/index.html".
				InputStream inputStream = openAsset(assetPath("/index.html"));
				response = new Response(Response.Status.OK, "text/html", inputStream);
			}
		} else {
			response = new Response(Response.Status.OK, "text/plain", "0");
		}
		return response;
	}

	/**
	 * The status codes are the reverse of beforeupload: 0 means the book exists and 1 means it is
	 * absent or outside storage. The method is synchronized on this instance, like deleteBook.
	 */
	private synchronized Response checkBookExists(String uri, String type) {
		String fileName = uri.substring(uri.indexOf("bookname=") + 9);
		File file = new File(storagePath("/" + fileName));
		String responseString;
		if (isInStorage(file) && file.exists()) {
			responseString = "{\"status\":0}";
		} else {
			responseString = "{\"status\":1}";
		}
		Response response = new Response(Response.Status.OK, type, responseString);
		return response;
	}

	/**
	 * The body stream is null when the file is missing or outside storage. If header building
	 * throws, the error is printed and the response is returned without the "bookname" header.
	 */
	private static Response serveFile(String fileName, Map<String, String> headers, String type) {
		InputStream inputStream = openFile(storagePath(fileName));
		Response response = new Response(Response.Status.OK, type, inputStream);
		try {
			// Drops the leading "/" of the URI path, so "/a.txt" becomes "a.txt" before UTF-8
			// URL-encoding.
			fileName = fileName.substring(1);
			String userAgent = headers.get("User-Agent");
			if (userAgent != null && !"".equals(userAgent)) {
				if (userAgent.contains("Mozilla") || userAgent.contains("Chrome") || userAgent.contains("Safari")) {
					fileName = URLEncoder.encode(fileName, "utf-8");
				} else if (userAgent.contains("")) {
					fileName = URLEncoder.encode(fileName, "utf-8");
				}
			} else {
				fileName = URLEncoder.encode(fileName, "utf-8");
			}
			response.addHeader("bookname", fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	private InputStream openAsset(String path) {
		InputStream stream = null;
		try {
			stream = context.getAssets().open(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stream;
	}

	/**
	 * Returns null instead of a stream when the path resolves outside storage or the file does not
	 * exist.
	 */
	private static InputStream openFile(String path) {
		InputStream stream = null;
		try {
			File file = new File(path);
			if (isInStorage(file) && file.exists()) {
				stream = new FileInputStream(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stream;
	}

	/**
	 * For example, "/style.css" maps to "wifi/style.css" inside the app assets.
	 */
	private static String assetPath(String path) {
		return "wifi" + path;
	}

	private Response serveAsset(String url, String type) {
		InputStream inputStream = openAsset(assetPath(url));
		return new Response(Response.Status.OK, type, inputStream);
	}

	/**
	 * No separator is inserted, so callers pass names that already start with "/".
	 */
	private static String storagePath(String url) {
		return DDFileManager.getOriginalWifiPath() + url;
	}

	/**
	 * Canonical paths resolve ".." and links before the prefix test. The appended separator stops
	 * a sibling such as ".../wifi2/x" from matching base ".../wifi". An I/O error counts as
	 * outside.
	 */
	private static boolean isInStorage(File file) {
		try {
			String base = new File(storagePath("")).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private synchronized Response deleteBook(String uri, String type) {
		String fileName = uri.substring(uri.indexOf("bookname=") + 9);
		File file = new File(storagePath("/" + fileName));
		String responseString;
		// A path that resolves outside storage is refused with status 1 and nothing is touched.
		if (!isInStorage(file)) {
			responseString = "{\"status\":1}";
		} else if (file.exists()) {
			if (file.delete()) {
				responseString = "{\"status\":0}";
				// The shelf entry is removed only after a successful delete, by the file's
				// absolute path (its name is lower-case, as the upload stored it).
				String bookPath = file.getAbsolutePath();
				TxtCommonParam txtCommonParam = new TxtCommonParam(context, ShelfBookService.getInstance(context));
				txtCommonParam.removeBook(bookPath);
			} else {
				responseString = "{\"status\":1}";
			}
		} else {
			// A book that is already absent still reports success, so repeating a delete returns
			// status 0.
			responseString = "{\"status\":0}";
		}
		return new Response(Response.Status.OK, type, responseString);
	}

	/**
	 * Lists only names ending in .txt or .pdf, whatever their case.
	 */
	class ReadFileFilter implements FilenameFilter {
		
		final WifiManagerImpl manager;

		ReadFileFilter(WifiManagerImpl impl) {
			manager = impl;
		}

		@Override
		public boolean accept(File file, String url) {
			return url.toLowerCase(Locale.US).endsWith(".txt")
					|| url.toLowerCase(Locale.US).endsWith(".pdf");
		}
	}

	@Override
	protected final void onFileUploaded(String filePath) {
		TxtCommonParam txtCommonParam = new TxtCommonParam(context, ShelfBookService.getInstance(context));
		txtCommonParam.addBook(filePath);
	}

	@Override
	protected final void notifyConnecting() {
		// Announces an incoming connection with a broadcast on the "wifi_connecting" action.
		Intent intent = new Intent("wifi_connecting");
		context.sendBroadcast(intent);
	}
}
