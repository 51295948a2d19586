/*
 * Checks how the running main screen handles a deep link passed to onNewIntent. A book already on
 * the shelf opens in the reader at once, while a book not on the shelf is fetched from the server,
 * shelved, and then opened. Setup and teardown match AppStartTest, so each test starts from a
 * fresh first run.
 */
package com.dangdang.original;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.reader.activity.ReadMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The deep link androidddxxhtml://?saleId=..&mediaId=.. as the system hands it to the running main screen. */
@RunWith(RobolectricTestRunner.class)
public class OriginalMainActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	private static Intent deepLink(String saleId, String mediaId) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("androidddxxhtml://?saleId=" + saleId + "&mediaId=" + mediaId));
	}

	@Test
	public void deepLinkOpensTheShelfBook() {
		OriginalMainActivity main = AppStartTest.firstRun(R.id.male);
		// The first run has already shelved book 1001, so this link finds it locally.
		main.onNewIntent(deepLink("2001", "1001"));
		AppTestSupport.idleUntil(() -> true);
		// started drains the recorded intents until it reaches the reader's, so intents started
		// later are dropped.
		Intent reader = AppTestSupport.started(ReadMainActivity.class);
		assertNotNull(reader);
		assertEquals("1001", reader.getStringExtra("intent_key_mediaid"));
		assertEquals(1, reader.getIntExtra("intent_key_type", 0));
	}

	@Test
	public void deepLinkFetchesABookNotOnTheShelfShelvesAndOpensIt() {
		final OriginalMainActivity main = AppStartTest.firstRun(R.id.male);
		// the shelf has been looked at once (the launch shows the store without starting the shelf)
		main.findViewById(R.id.tab_book_shelf).performClick();
		main.findViewById(R.id.tab_book_store).performClick();
		// Precondition: 1002 must be missing, or the fetch path would not be exercised.
		assertFalse(ShelfBookService.getInstance(main).containsBook("1002"));
		main.onNewIntent(deepLink("2002", "1002"));
		// The book is fetched asynchronously, so the test waits until it has been shelved before
		// it looks for the reader's intent.
		assertTrue(AppTestSupport.idleUntil(() -> ShelfBookService.getInstance(main).containsBook("1002")));
		Intent reader = AppTestSupport.started(ReadMainActivity.class);
		assertNotNull(reader);
		assertEquals("1002", reader.getStringExtra("intent_key_mediaid"));
		// The reader gets the sale id from the link as well as the media id.
		assertEquals("2002", reader.getStringExtra("intent_key_saleid"));
	}
}
