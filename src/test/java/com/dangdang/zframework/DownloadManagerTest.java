/*
 * Tests that the framework's download manager resumes into a partial file. A LocalServer serves a
 * fixed 50000-byte body, and the destination already holds the first 20000 bytes of it. download
 * enqueues a GetDownload with that offset and total, then blocks until the listener reports finish
 * or failure. In the first test the server honours Range with a 206 and a Content-Range header,
 * and the test checks that the request asked to start at byte 20000. In the second test the server
 * ignores Range and answers 200 with the whole body. In both, the file must end up equal to the
 * full content.
 */
package com.dangdang.zframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dangdang.zframework.network.download.DownloadManagerFactory;
import com.dangdang.zframework.network.download.IDownload;
import com.dangdang.zframework.network.download.IDownloadManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.After;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DownloadManagerTest {
	@After
	public void forgetApp() throws Exception {
		com.dangdang.original.AppTestSupport.resetSingletons();
	}

	/**
	 * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so both tests
	 * can create book.zip.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void resumesFromPartialFile() throws Exception {
		final byte[] content = new byte[50000];
		for (int i = 0; i < content.length; i++) {
			// The content is a pattern that changes from byte to byte rather than all zeros, so
			// misplaced bytes show up in the final comparison.
			content[i] = (byte) (i * 31);
		}
		// The one-element array lets the handler lambda, which runs on the server's thread, record
		// the Range header for the test thread to read afterwards.
		final String[] range = new String[1];
		LocalServer server = new LocalServer();
		server.on("/book.zip", exchange -> {
			range[0] = exchange.getRequestHeaders().getFirst("Range");
			// The regex keeps only the start of the range, so bytes=20000- gives 20000. A missing
			// header gives 0.
			int from = range[0] == null ? 0 : Integer.parseInt(range[0].replaceAll("bytes=(\\d+)-.*", "$1"));
			if (from > 0) {
				// A resumed request gets 206 with Content-Range bytes 20000-49999/50000 and the
				// remaining 30000 bytes. A request from 0 gets 200 with all 50000 bytes.
				exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
			}
			LocalServer.answer(exchange, from > 0 ? 206 : 200, Arrays.copyOfRange(content, from, content.length));
		});
		final File dest = folder.newFile("book.zip");
		final int partial = 20000;
		Files.write(dest.toPath(), Arrays.copyOf(content, partial));
		assertEquals("finish", download(server.url("/book.zip"), dest, partial, content.length));
		server.stop();
		// The assertion message is the header actually received, so a failure shows what was
		// asked.
		assertTrue(range[0], range[0].startsWith("bytes=" + partial + "-"));
		assertArrayEquals(content, Files.readAllBytes(dest.toPath()));
	}

	/** A server that ignores Range answers 200 with the whole file, which then replaces the partial one. */
	@Test
	public void resumeAnsweredWithTheWholeFileWritesItFromTheStart() throws Exception {
		final byte[] content = new byte[50000];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) (i * 31);
		}
		LocalServer server = new LocalServer();
		// This handler never reads Range and always sends all 50000 bytes.
		server.on("/book.zip", exchange -> LocalServer.answer(exchange, 200, content));
		File dest = folder.newFile("book.zip");
		Files.write(dest.toPath(), Arrays.copyOf(content, 20000));
		assertEquals("finish", download(server.url("/book.zip"), dest, 20000, content.length));
		server.stop();
		// Appending the 200 body after the 20000 bytes already there would give 70000 bytes, so
		// this equality shows the body replaced them.
		assertArrayEquals(content, Files.readAllBytes(dest.toPath()));
	}

	/** Downloads url into dest from offset of total; "finish", "failed", or null when neither came within 10 s. */
	private String download(final String url, final File dest, final long offset, final long total) throws Exception {
		final String[] end = new String[1];
		// end and ended are written by listener callbacks that need not run on the test thread.
		// The latch lets this method wait for whichever ending comes first.
		final CountDownLatch ended = new CountDownLatch(1);
		IDownloadManager manager = DownloadManagerFactory.getInstance()
				.getDownloadManager(new DownloadManagerFactory.DownloadModule("test"));
		// The listener is added before the download is enqueued, so it is in place for the first
		// callback.
		manager.addListener(getClass(), new IDownloadManager.IDownloadListener() {
			// Size, progress and pause callbacks are ignored; only the two ending callbacks
			// release the latch.
			public void onFileTotalSize(IDownloadManager.DownloadInfo info) {
			}

			public void onDownloading(IDownloadManager.DownloadInfo info) {
			}

			public void onPauseDownload(IDownloadManager.DownloadInfo info) {
			}

			public void onDownloadFinish(IDownloadManager.DownloadInfo info) {
				end[0] = "finish";
				ended.countDown();
			}

			public void onDownloadFailed(IDownloadManager.DownloadInfo info, IDownloadManager.DownloadExp exp) {
				end[0] = "failed";
				ended.countDown();
			}
		});
		manager.enqueueDownload(new IDownload.GetDownload() {
			@Override
			public String getUrl() {
				return url;
			}

			@Override
			public long getOffset() {
				return offset;
			}

			@Override
			public long getTotalSize() {
				return total;
			}

			@Override
			public File getDestFile() {
				return dest;
			}

			@Override
			public boolean shouldAppendParams() {
				return false;
			}
		});
		// A timeout is not reported separately: end[0] stays null, and the caller's assertEquals
		// then fails with null.
		ended.await(10, TimeUnit.SECONDS);
		return end[0];
	}
}
