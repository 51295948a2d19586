/*
 * Robolectric tests for the Wi-Fi tab of the import screen, using real HTTP requests on the
 * loopback address. The get and upload helpers act as the browser: they fetch pages and JSON
 * actions, and post a multipart form. The test then checks three things: the stored file under
 * external storage, the shelf entry found by onShelf, and the server's JSON replies. tearDown
 * stops WifiServerRunner before resetting singletons, so each test starts with no server running.
 */
package com.dangdang.original.shelf.wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.AppTestSupport;
import com.dangdang.original.OriginalMainActivity;
import com.dangdang.original.R;
import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.shelf.ImportActivity;
import com.dangdang.original.shelf.ImportActivityTest;
import com.dangdang.original.shelf.domain.ShelfBook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The Wi-Fi tab: its transfer server takes books from a browser onto the shelf. */
@RunWith(RobolectricTestRunner.class)
public class WifiFragmentTest {

	/**
	 * Port 11111 is the same port the tab shows in its address.
	 */
	private static final String BASE = "http://127.0.0.1:11111/";

	@Before
	public void setUp() throws Exception {
		// Uploads are stored under the external storage directory, so the shadow must report it as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		WifiServerRunner.stop();
		AppTestSupport.resetSingletons();
	}

	/**
	 * Returns the whole response body as UTF-8. HttpURLConnection throws an IOException for an
	 * error status, so a failed request fails the test.
	 */
	static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(readAll(in), StandardCharsets.UTF_8);
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Posts the file as the page's upload form does (multipart/form-data, field "file"). */
	static void upload(String name, byte[] content) throws Exception {
		String boundary = "----WebKitFormBoundary7MA4YWxkTrZu0gW";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// One form part: the boundary line, the headers for field "file" with its filename, a
		// blank line, then the raw bytes. The closing boundary ends with "--".
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
				+ "\"\r\nContent-Type: text/plain\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(content);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection c = (HttpURLConnection) new URL(BASE).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// The body is sent with a Content-Length of body.size().
		c.setFixedLengthStreamingMode(body.size());
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toByteArray());
		}
		assertEquals(200, c.getResponseCode());
		// Reads the response to its end after the 200 check.
		readAll(c.getInputStream());
	}

	static boolean onShelf(Context context, String path) {
		for (ShelfBook book : ShelfBookService.getInstance(context).getAllBooks()) {
			if (path.equals(book.getBookDir())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void uploadLandsOnTheShelfAndDeleteTakesItOff() throws Exception {
		OriginalMainActivity main = AppTestSupport.firstRun(R.id.male);
		android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
		shadowOf(wifi).setConnectionInfo(info);

		final ImportActivity importer = ImportActivityTest.openImport(main);
		// Tab index 3 is the Wi-Fi tab.
		ImportActivityTest.clickTab(importer, 3);
		assertEquals("http://192.168.1.23:11111", ((TextView) importer.findViewById(R.id.wifi_address_show_text)).getText().toString());

		// the browser loads the page, which asks for the book list
		assertTrue(get("").contains("Upload a txt book"));
		assertEquals(0, JSON.parseObject(get("?action=getbooklist")).getIntValue("filenum"));
		// The test expects the connect tip to become visible once the requests above have reached
		// the server.
		assertTrue(AppTestSupport.idleUntil(() -> importer.findViewById(R.id.connect_tip_layout).getVisibility() == View.VISIBLE));

		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 200; i++) {
			text.append("Harbor notes line ").append(i).append('\n');
		}
		byte[] content = text.toString().getBytes(StandardCharsets.UTF_8);
		// beforeupload gives status 0 for a name not yet stored and status 1 once the file exists,
		// as checked further down.
		assertEquals(0, JSON.parseObject(get("?action=beforeupload&bookname=harbor%20notes.txt")).getIntValue("status"));
		upload("harbor notes.txt", content);

		// The file keeps the uploaded name, space included; in the query strings, "%20" stands for
		// that space.
		File stored = new File(Environment.getExternalStorageDirectory(), "originalwifi/harbor notes.txt");
		assertArrayEquals(content, Files.readAllBytes(stored.toPath()));
		// The shelf entry is added after the upload, not during it, so the test polls until a
		// book's dir equals the stored path.
		assertTrue(AppTestSupport.idleUntil(() -> onShelf(importer, stored.getAbsolutePath())));
		JSONObject list = JSON.parseObject(get("?action=getbooklist"));
		assertEquals(1, list.getIntValue("filenum"));
		assertEquals("harbor notes.txt", list.getJSONArray("filelist").getJSONObject(0).getString("name"));
		JSONObject progress = JSON.parseObject(get("?action=getprogress&bookname=harbor%20notes.txt"));
		assertEquals(content.length, progress.getIntValue("booksize"));
		// Progress equal to the book size means the whole upload was received.
		assertEquals(content.length, progress.getIntValue("progress"));
		assertEquals(1, JSON.parseObject(get("?action=beforeupload&bookname=harbor%20notes.txt")).getIntValue("status"));

		// deletebook removes both the stored file and its shelf entry.
		assertEquals(0, JSON.parseObject(get("?action=deletebook&bookname=harbor%20notes.txt")).getIntValue("status"));
		assertFalse(stored.exists());
		assertFalse(onShelf(importer, stored.getAbsolutePath()));
		assertEquals(0, JSON.parseObject(get("?action=getbooklist")).getIntValue("filenum"));
	}
}
