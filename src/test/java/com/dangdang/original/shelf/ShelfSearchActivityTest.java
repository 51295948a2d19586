/*
 * Tests the shelf search screen, opened from the shelf menu. Before any query it lists three
 * books, two stored by the test and a third already on the shelf. A search with no hit offers the
 * store's search for the same word. Clearing the box restores the full list. A hit opens the
 * reader and finishes the search screen. titles reads the titles from the adapter items, not from
 * the rows.
 */
package com.dangdang.original.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.OriginalMainActivity;
import com.dangdang.original.R;
import com.dangdang.original.reader.activity.ReadMainActivity;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.original.shelf.fragment.ShelfFragment;
import com.dangdang.original.shelf.fragment.ShelfFragmentTest;
import com.dangdang.original.store.activity.StoreSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Searching the shelf, opened from the shelf's menu. */
@RunWith(RobolectricTestRunner.class)
public class ShelfSearchActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((ShelfBook) list.getAdapter().getItem(i)).getTitle());
		}
		return out;
	}

	@Test
	public void listsAllThenMatchesAndSendsAMissToTheStoreSearch() throws Exception {
		OriginalMainActivity main = AppTestSupport.firstRun(R.id.male);
		long now = System.currentTimeMillis();
		ShelfBook harbor = ShelfFragmentTest.storeBook("1002", "Iron Harbor", "City", ShelfBook.BookType.BOOK_TYPE_IS_FULL_NO, now + 2000);
		// Iron Harbor, the book the reader later opens, is given a non-empty key before the shelf
		// loads.
		harbor.setBookKey("key".getBytes("UTF-8"));
		ShelfFragment shelf = ShelfFragmentTest.openShelf(main, harbor,
				ShelfFragmentTest.storeBook("1004", "A Garden in Winter", "Romance", ShelfBook.BookType.BOOK_TYPE_IS_FULL_NO, now + 1000));
		// The shelf menu's first button starts the search. nextStarted hands back its intent.
		ShelfFragmentTest.menu(shelf, R.id.button_one);
		Intent intent = ShelfFragmentTest.nextStarted();
		final ShelfSearchActivity search = Robolectric.buildActivity(ShelfSearchActivity.class, intent).setup().get();
		final ListView list = (ListView) search.findViewById(R.id.list_view);
		EditText input = (EditText) search.findViewById(R.id.search_input);
		// The stored books come first in the order of their times, newest first.
		assertEquals("[Iron Harbor, A Garden in Winter, The Lantern Road]", titles(list).toString());

		// no hit: the button offers the store's search for the word
		input.setText("zebra");
		search.findViewById(R.id.search_button).performClick();
		// The search may finish later, so this waits for the empty result rather than checking at
		// once.
		assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 0));
		search.findViewById(R.id.action_button).performClick();
		intent = ShelfFragmentTest.nextStarted();
		assertEquals(StoreSearchActivity.class.getName(), intent.getComponent().getClassName());
		// The word has to travel under this exact extra key.
		assertEquals("zebra", intent.getStringExtra("EXTRA_SEARCH_WARD"));

		// clearing the box lists every book again
		search.findViewById(R.id.clear_button).performClick();
		// No wait here: clearing must refill the list straight away.
		assertEquals(3, list.getAdapter().getCount());

		input.setText("harbor");
		search.findViewById(R.id.search_button).performClick();
		assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1));
		assertEquals("[Iron Harbor]", titles(list).toString());
		// Only the position is passed. The click handler is expected to go by the position and not
		// touch a view.
		list.performItemClick(null, 0, 0);
		intent = ShelfFragmentTest.nextStarted();
		assertEquals(ReadMainActivity.class.getName(), intent.getComponent().getClassName());
		// The reader gets the media id of the matched book.
		assertEquals("1002", intent.getStringExtra("intent_key_mediaid"));
		// The search screen finishes itself after it starts the reader.
		assertTrue(search.isFinishing());
	}
}
