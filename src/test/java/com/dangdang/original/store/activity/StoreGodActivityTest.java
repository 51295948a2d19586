/*
 * Tests the authors list opened through the store page bridge and an author's works page. names
 * and titles read the adapters' items by type, so header and footer rows drop out and the checks
 * see only authors or only books. The flow opens the first author, adds all of that author's works
 * to the shelf database and opens one work's detail page.
 */
package com.dangdang.original.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;
import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.original.store.domain.StoreBook;
import com.dangdang.original.store.domain.StoreGetBigGodWaitMeHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The authors list from the store page, an author's works, adding them to the shelf. */
@RunWith(RobolectricTestRunner.class)
public class StoreGodActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	@Test
	public void authorsListOpensAuthorWhoseWorksGoToShelf() {
		StoreActivity store = AppTestSupport.openStore();
		AppTestSupport.nextClick();
		AppTestSupport.storePage(store).showDsddwList();
		final Activity gods = AppTestSupport.startNext(store);
		assertTrue(gods instanceof StoreGodActivity);
		final ListView list = (ListView) gods.findViewById(R.id.store_lion_listview);
		// Waits for exactly these two authors, in this order, since the list fills in after
		// loading.
		assertTrue(AppTestSupport.idleUntil(() -> names(list).equals(Arrays.asList("Gao Feng", "Shen Mo"))));
		assertTrue(AppTestSupport.texts(gods.getWindow().getDecorView()).contains("Authors who are waiting for you"));
		// both male-channel authors fit the first page: the list asks for no more
		assertTrue(((StoreGodActivity) gods).isLoadFinished());
		// the footer row shown under the authors (header, 2 authors, footer) opens no author
		list.performItemClick(null, 3, 0);
		// Position 3 is the footer (header at 0, authors at 1 and 2), so clicking it starts
		// nothing.
		assertTrue(shadowOf(gods).getNextStartedActivity() == null);

		// Position 1 is the first author, just below the header.
		list.performItemClick(null, 1, 0);
		final Activity author = AppTestSupport.startNext(gods);
		assertTrue(author instanceof StoreGodDetailActivity);
		final ListView works = (ListView) author.findViewById(R.id.store_lion_listview);
		assertTrue(AppTestSupport.idleUntil(() -> titles(works).equals(Arrays.asList("Stars Over the Salt Flats", "The Lantern Road"))));
		// The works page header shows the chosen author's pen name.
		assertEquals("Gao Feng", ((TextView) author.findViewById(R.id.tv_header_title)).getText().toString());

		author.findViewById(R.id.tv_add_all_book).performClick();
		List<String> shelf = new ArrayList<String>();
		// Reads the shelf from its database after the add-all tap; the media ids are sorted
		// because insert order is not part of the check.
		for (ShelfBook book : ShelfBookService.getInstance(author).getAllBooks()) {
			shelf.add(book.getMediaId());
		}
		java.util.Collections.sort(shelf);
		assertEquals("[1001, 1003]", shelf.toString());

		// Position 1 is the first work; its click starts the book detail screen directly.
		works.performItemClick(null, 1, 0);
		Intent detail = shadowOf(author).getNextStartedActivity();
		assertEquals(StoreBookDetailActivity.class.getName(), detail.getComponent().getClassName());
	}

	/** The pen names of the authors a list holds. */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Header and footer rows hold other item types and are skipped.
			if (list.getAdapter().getItem(i) instanceof StoreGetBigGodWaitMeHolder.BigGodUser) {
				out.add(((StoreGetBigGodWaitMeHolder.BigGodUser) list.getAdapter().getItem(i)).getAuthorPenname());
			}
		}
		return out;
	}

	/** The titles of the books a list holds. */
	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof StoreBook) {
				out.add(((StoreBook) list.getAdapter().getItem(i)).getTitle());
			}
		}
		return out;
	}
}
