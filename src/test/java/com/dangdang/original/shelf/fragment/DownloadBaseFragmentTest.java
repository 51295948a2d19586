/*
 * Tests a bought whole book being downloaded to the shelf. The test sends the same broadcast the
 * store's download button sends. The test server holds the transfer at half behind a latch, so the
 * test can read the progress ring and pause the download with a tap. It then checks that half the
 * zip stays on disk. Once the hold is cleared, a second tap resumes the download until the book is
 * unpacked and marked finished. A last tap opens it in the reader. The helpers read the ring's
 * private progress and stopped fields by reflection.
 */
package com.dangdang.original.shelf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.OriginalMainActivity;
import com.dangdang.original.R;
import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.ui.RoundProgressBar;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.reader.activity.ReadMainActivity;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.zframework.network.download.DownloadConstant;
import com.example.storeserver.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/** A bought whole book downloaded from the shelf: the ring, pause and resume, opening it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadBaseFragmentTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		// The hold is cleared first so that no later download waits on the latch.
		AppTestSupport.server().holdDownloadsHalfway(null);
		AppTestSupport.resetSingletons();
	}

	static int percent(RoundProgressBar ring) {
		// Reads private fields by name, so renaming them in RoundProgressBar breaks these helpers.
		return ReflectionHelpers.getField(ring, "progress");
	}

	/** Half the bytes, shown as 49 or 50 per cent as the size is odd or even. */
	static boolean halfway(RoundProgressBar ring) {
		// For example, a 1001-byte book stops at 1001 / 2 = 500 bytes, just under half, so it can
		// show 49.
		return percent(ring) == 50 || percent(ring) == 49;
	}

	static boolean stopped(RoundProgressBar ring) {
		return ReflectionHelpers.getField(ring, "stopped");
	}

	@Test
	public void downloadShowsProgressPausesResumesAndOpensWhenDone() throws Exception {
		final OriginalMainActivity main = AppTestSupport.firstRun(R.id.male);
		PersonalTestSupport.signIn("dora");
		StoreServer server = AppTestSupport.server();
		// The purchase is granted on the server for the signed-in customer, so the download is
		// allowed.
		server.grantPurchase(server.custIdOf(AccountManager.getInstance().getToken()), "1003", null);
		ShelfFragment shelf = ShelfFragmentTest.openShelf(main);
		CountDownLatch gate = new CountDownLatch(1);
		// Every download now stops at half until the latch is counted down.
		server.holdDownloadsHalfway(gate);

		// what the store's download button sends (StoreUtil.downloadBook)
		String bookDir = DDFileManager.getBookDirPath("1003");
		Intent intent = new Intent("dangdang.broadcast.download.book");
		intent.putExtra("saleId", "2003");
		intent.putExtra("mediaId", "1003");
		intent.putExtra("title", "Stars Over the Salt Flats");
		intent.putExtra("bookDir", bookDir);
		intent.putExtra("category", "np_scifi");
		// The book type goes as its ordinal, an int.
		intent.putExtra("bookType", ShelfBook.BookType.BOOK_TYPE_IS_FULL_YES.ordinal());
		intent.putExtra("follow", false);
		intent.putExtra("finish", 0);
		intent.putExtra("indexOrder", 3);
		main.sendBroadcast(intent);

		final GridView grid = ShelfFragmentTest.grid(shelf);
		// Waits for the new book to take position 0 while the grid still has its other tile.
		assertTrue(AppTestSupport.idleUntil(() -> grid.getChildCount() > 1 && ShelfFragmentTest.positionOf(grid, "1003") == 0));
		final RoundProgressBar ring = (RoundProgressBar) grid.getChildAt(0).findViewById(R.id.id_round_progressBar);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.progress_layout).getVisibility());
		// half the zip has come
		assertTrue(AppTestSupport.idleUntil(() -> halfway(ring)));
		final ShelfBook book = (ShelfBook) grid.getAdapter().getItem(0);

		// a tap pauses it; the half stays on disk
		ShelfFragmentTest.tap(grid, 0);
		// The latch opens only after the tap, so the pause is asked for while the transfer still
		// sits at half.
		gate.countDown();
		assertTrue(AppTestSupport.idleUntil(() -> book.getDownloadStatus() == DownloadConstant.Status.PAUSE));
		// The zip sits beside the book folder: the folder path without its trailing slash, plus
		// .zip.
		File zip = new File(bookDir.replaceAll("/$", "") + ".zip");
		// Integer division, the same half the server held back.
		assertEquals(book.getBookSize() / 2, zip.length());
		// Refreshing rebuilds the rows, so the ring is looked up again instead of reusing the old
		// view.
		shelf.refreshAdapters();
		AppTestSupport.idleUntil(() -> true);
		RoundProgressBar shown = (RoundProgressBar) grid.getChildAt(0).findViewById(R.id.id_round_progressBar);
		assertTrue(halfway(shown));
		assertTrue(stopped(shown));
		// The stored finish flag stays 0 while the download is paused.
		assertEquals(0, ShelfBookService.getInstance(main).getShelfBook("1003").getBookFinish());

		// the next tap goes on from there
		server.holdDownloadsHalfway(null);
		ShelfFragmentTest.tap(grid, 0);
		assertTrue(AppTestSupport.idleUntil(() -> ShelfBookService.getInstance(main).getShelfBook("1003").getBookFinish() == 1));
		// Once finished, the chapter list is unpacked into the book folder and the zip is removed.
		assertTrue(new File(bookDir, "chapterlist.json").isFile());
		assertTrue(!zip.exists());

		// Takes any intent already started, so the intent read after the next tap is the one that
		// tap starts.
		ShelfFragmentTest.nextStarted();
		ShelfFragmentTest.tap(grid, 0);
		Intent open = ShelfFragmentTest.nextStarted();
		assertEquals(ReadMainActivity.class.getName(), open.getComponent().getClassName());
		// The reader is opened with the book folder the broadcast gave.
		assertEquals(bookDir, open.getStringExtra("intent_key_bookdir"));
	}
}
