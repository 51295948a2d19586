/*
 * Checks the follow manager from start to end under Robolectric, against the test server and the
 * local shelf database. The test signs in and stores two books, one followed. It opens the manager
 * from the shelf menu, unfollows on the first tab, then follows every listed book on the second.
 * After each step it checks the book's local flag at once and waits for the server's follow list
 * to catch up. The grids and tab helpers are static so other shelf tests can reuse them.
 */
package com.dangdang.original.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.OriginalMainActivity;
import com.dangdang.original.R;
import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.original.shelf.fragment.ShelfFragment;
import com.dangdang.original.shelf.fragment.ShelfFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Following and unfollowing books, from the shelf's menu. */
@RunWith(RobolectricTestRunner.class)
public class FollowBookManagerActivityTest {

	/**
	 * Every test starts with the test server up and activity groups hosted.
	 */
	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		// Clears the singletons, such as the signed-in account, so the next test starts fresh.
		AppTestSupport.resetSingletons();
	}

	static List<String> follows() throws Exception {
		// Maps the current token to a customer id, so a user must be signed in before this is
		// called.
		return AppTestSupport.server().followsOf(AppTestSupport.server().custIdOf(AccountManager.getInstance().getToken()));
	}

	/**
	 * Reads adapter items, not laid-out child views, so items off screen are counted too.
	 */
	static List<String> ids(GridView grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			out.add(((ShelfBook) grid.getAdapter().getItem(i)).getMediaId());
		}
		return out;
	}

	static void waitFor(List<String> expected) throws Exception {
		// A failing server call counts as not yet matching, so a sync still in progress just keeps
		// the wait going.
		AppTestSupport.idleUntil(() -> {
			try {
				return expected.equals(follows());
			} catch (Exception e) {
				return false;
			}
		});
		// idleUntil's result is ignored here, so this assert is what fails on a timeout, and it
		// shows both lists.
		assertEquals(expected, follows());
	}

	@Test
	public void unfollowsOnTheFirstTabAndFollowsOnTheSecond() throws Exception {
		OriginalMainActivity main = AppTestSupport.firstRun(R.id.male);
		PersonalTestSupport.signIn("fay");
		long now = System.currentTimeMillis();
		// The later time stored for 1005 puts it ahead of 1002, which the second tab's order
		// [1005, 1002] bears out.
		ShelfBook followed = ShelfFragmentTest.storeBook("1005", "The Clockmaker's Daughter", "History", ShelfBook.BookType.BOOK_TYPE_IS_FULL_NO, now + 2000);
		followed.setFollow(true);
		ShelfFragment shelf = ShelfFragmentTest.openShelf(main, followed,
				ShelfFragmentTest.storeBook("1002", "Iron Harbor", "City", ShelfBook.BookType.BOOK_TYPE_IS_FULL_NO, now + 1000));
		// The shelf menu's second button starts the manager, and nextStarted returns that intent
		// so Robolectric can build the activity from it.
		ShelfFragmentTest.menu(shelf, R.id.button_two);
		Intent intent = ShelfFragmentTest.nextStarted();
		final FollowBookManagerActivity manager = Robolectric.buildActivity(FollowBookManagerActivity.class, intent).setup().get();
		// Waits until both grids have adapters, because the grid lookups below use fixed indexes.
		AppTestSupport.idleUntil(() -> grids(manager).size() == 2);
		GridView following = grids(manager).get(0);
		assertEquals("[1005]", ids(following).toString());

		// A tap selects the book, and the left button shows the selection count.
		following.performItemClick(following.getChildAt(0), 0, 0);
		TextView left = (TextView) manager.findViewById(R.id.ui_edit_mode_lfet_btn);
		assertEquals("Delete (1)", left.getText().toString());
		left.performClick();
		// The local flag is already cleared, but the server update is checked later by waitFor.
		assertFalse(ShelfBookService.getInstance(main).getShelfBook("1005").isFollow());
		assertEquals(0, following.getAdapter().getCount());
		// the empty tab says so, and a tap on that word refreshes
		android.view.ViewGroup empty = (android.view.ViewGroup) manager.findViewById(R.id.id_layout_empty);
		// The empty layout must sit inside the grid's empty view and be shown, not just exist.
		assertTrue(empty.isShown() && empty.getParent() == following.getEmptyView());
		assertEquals(manager.getString(R.string.no_follow_book), ((TextView) empty.getChildAt(0)).getText().toString());
		waitFor(new ArrayList<String>());

		// the second tab lists the books not followed; select all and follow them
		clickTab(manager, 2);
		// Index 1 is the unfollowed grid. 1005 now shows there because it was unfollowed above.
		GridView unfollowed = grids(manager).get(1);
		assertEquals("[1005, 1002]", ids(unfollowed).toString());
		// On this screen the header text selects all, which gives the count of 2.
		manager.findViewById(R.id.header_back_text).performClick();
		assertEquals("Follow (2)", left.getText().toString());
		left.performClick();
		assertTrue(ShelfBookService.getInstance(main).getShelfBook("1002").isFollow());
		assertTrue(ShelfBookService.getInstance(main).getShelfBook("1005").isFollow());
		// The list comparison checks order, and the expected server order differs from the grid
		// order.
		waitFor(java.util.Arrays.asList("1002", "1005"));
	}

	static List<GridView> grids(FollowBookManagerActivity manager) {
		List<GridView> out = new ArrayList<GridView>();
		// The ids are in tab order, so index 0 is the following tab and index 1 is the unfollowed
		// tab.
		for (int id : new int[] { R.id.id_listview, R.id.gridview_unfollow }) {
			GridView grid = (GridView) manager.findViewById(id);
			// A grid whose adapter is not set yet is skipped, so a size of 2 means both tabs are
			// ready.
			if (grid != null && grid.getAdapter() != null) {
				out.add(grid);
			}
		}
		return out;
	}

	static void clickTab(FollowBookManagerActivity manager, int tab) {
		com.dangdang.original.common.ui.ScrollTitleView titles = (com.dangdang.original.common.ui.ScrollTitleView) manager.findViewById(R.id.store_category_title_view);
		List<TextView> tabs = new ArrayList<TextView>();
		collectTabs(titles, tabs);
		// tab counts from 1.
		tabs.get(tab - 1).performClick();
		AppTestSupport.idleUntil(() -> grids(manager).size() == 2);
	}

	static void collectTabs(android.view.View view, List<TextView> out) {
		// Only clickable TextViews count as tabs. The search is depth first, so tabs come back in
		// layout order.
		if (view instanceof TextView && view.hasOnClickListeners()) {
			out.add((TextView) view);
		} else if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTabs(group.getChildAt(i), out);
			}
		}
	}
}
