/*
 * Robolectric tests that drive the shelf tab through its real views and check the results in
 * ShelfBookService and in the intents that get started. Each test first calls
 * AppTestSupport.firstRun. It then stores its books with openShelf, which saves them before
 * clicking the tab, so the fragment loads them when it first appears. The static helpers are also
 * used by ShelfGroupFragmentTest: grid, positionOf, tap, longPress and nextStarted. They find
 * tiles by media id, click them the way the grid's listeners expect, and pop started intents off
 * the application shadow's queue. setUp and tearDown wrap every test, so singleton state from one
 * test does not reach the next.
 */
package com.dangdang.original.shelf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListAdapter;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.OriginalMainActivity;
import com.dangdang.original.R;
import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.reader.activity.ReadMainActivity;
import com.dangdang.original.shelf.ImportActivity;
import com.dangdang.original.shelf.ShelfActivity;
import com.dangdang.original.shelf.ShelfSearchActivity;
import com.dangdang.original.shelf.ShelfSelectActivity;
import com.dangdang.original.shelf.TxtCommonParam;
import com.dangdang.original.shelf.domain.GroupItem;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.original.store.activity.StoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shelf tab: its books and groups, opening a book, the pop menu. */
@RunWith(RobolectricTestRunner.class)
public class ShelfFragmentTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		// The services are reached through getInstance singletons (ShelfBookService,
		// OriginalConfigManager), so without this reset the books and settings of one test would
		// still be there in the next.
		AppTestSupport.resetSingletons();
	}

	/** A txt of about 2 KB under the app's files. */
	public static File txt(String name) throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 60; i++) {
			text.append(name).append(" line ").append(i).append('\n');
		}
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".txt");
		Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
		return file;
	}

	/** A store book row as the store's download puts it on the shelf. */
	public static ShelfBook storeBook(String mediaId, String title, String category, ShelfBook.BookType type, long time) {
		ShelfBook book = new ShelfBook();
		book.setMediaId(mediaId);
		// The sale id is the media id with its first character replaced by "2", so "1002" gives
		// "2002"; mediaId must therefore have at least one character.
		book.setSaleId("2" + mediaId.substring(1));
		book.setTitle(title);
		book.setCategorys(category);
		book.setBookType(type);
		// Full books get bookFinish 0 and every other type gets 1; the reader intent in
		// tapOpensTxtStraightAndStoreBookThroughItsKey carries the same value as
		// intent_key_is_full.
		book.setBookFinish(type == ShelfBook.BookType.BOOK_TYPE_IS_FULL_YES ? 0 : 1);
		// Only the path is set; the directory is not created here, and the edit-mode test makes it
		// itself when it needs files to exist.
		book.setBookDir(new File(RuntimeEnvironment.getApplication().getFilesDir(), "books/" + mediaId).getPath());
		// The shelf's time order sorts on this value, with the largest first, which is why the
		// tests give newer books now plus a larger offset.
		book.setLastTime(time);
		return book;
	}

	/** The shelf tab after the first run, with these books stored beforehand. */
	public static ShelfFragment openShelf(OriginalMainActivity main, ShelfBook... books) {
		List<ShelfBook> list = new ArrayList<ShelfBook>();
		for (ShelfBook book : books) {
			list.add(book);
		}
		// Books must be stored before the tab is clicked, so the fragment finds them when it first
		// loads.
		ShelfBookService.getInstance(main).saveShelfBooks(list);
		main.findViewById(R.id.tab_book_shelf).performClick();
		AppTestSupport.idleUntil(() -> true);
		// The shelf tab runs as the current activity of main's LocalActivityManager; the cast
		// fails if another tab is in front.
		ShelfActivity shelf = (ShelfActivity) main.getLocalActivityManager().getCurrentActivity();
		// Drains the whole queue of started intents, so each later nextStarted call returns only
		// an intent caused by the test's own taps.
		while (nextStarted() != null) {
			// screens started before the shelf (the upgrade offer)
		}
		// The fragment is looked up by its tag "ShelfFragment" in ShelfActivity's support fragment
		// manager.
		return (ShelfFragment) shelf.getSupportFragmentManager().findFragmentByTag("ShelfFragment");
	}

	public static GridView grid(ShelfFragment fragment) {
		return AppTestSupport.find(fragment.getView(), GridView.class);
	}

	/**
	 * Returns the adapter index of the first ShelfBook with this media id, or -1. Items that are
	 * not ShelfBook (group tiles, the add tile) are skipped.
	 */
	public static int positionOf(GridView grid, String mediaId) {
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof ShelfBook && mediaId.equals(((ShelfBook) item).getMediaId())) {
				return i;
			}
		}
		return -1;
	}

	public static void tap(GridView grid, int position) {
		// Grid children are indexed from the first visible position, so the view passed is the one
		// on screen. A position outside the laid-out range gives a null view.
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
		AppTestSupport.idleUntil(() -> true);
	}

	/** The titles the grid shows, in its order. */
	static List<String> titles(GridView grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			out.addAll(AppTestSupport.texts(grid.getChildAt(i)));
		}
		return out;
	}

	public static Intent nextStarted() {
		// Removes and returns the oldest queued started intent, or null when the queue is empty.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// ---- the shelf's books, time order or groups; the add tile

	@Test
	public void showsBooksNewestFirstAndAddTileOffersStoreImportAndPurchases() throws Exception {
		OriginalMainActivity main = AppTestSupport.firstRun(R.id.male);
		long now = System.currentTimeMillis();
		ShelfFragment shelf = openShelf(main, storeBook("1002", "Iron Harbor", "City", ShelfBook.BookType.BOOK_TYPE_IS_FULL_NO, now + 2000),
				storeBook("1003", "Stars Over the Salt Flats", "Scifi", ShelfBook.BookType.BOOK_TYPE_IS_FULL_YES, now + 1000));
		GridView grid = grid(shelf);
		// Four items: the two stored books, "The Lantern Road" from the first run, and the add
		// tile at index 3.
		assertEquals(4, grid.getAdapter().getCount());
		List<String> titles = titles(grid);
		// Time order, newest first: 1002 at now+2000 comes before 1003 at now+1000, which comes
		// before the older preset book.
		assertTrue(titles.toString(), titles.indexOf("Iron Harbor") < titles.indexOf("Stars Over the Salt Flats"));
		assertTrue(titles.toString(), titles.indexOf("Stars Over the Salt Flats") < titles.indexOf("The Lantern Road"));

		// the last tile: store tab
		tap(grid, 3);
		// Tapping the add tile shows a chooser dialog; its buttons are found on the latest dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.shelf_add_book_download).performClick();
		AppTestSupport.idleUntil(() -> true);
		// The store opens as a tab in main's LocalActivityManager, not as a started activity, so
		// it is checked there rather than through nextStarted.
		assertEquals(StoreActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());

		// import local books
		main.findViewById(R.id.tab_book_shelf).performClick();
		AppTestSupport.idleUntil(() -> true);
		// The grid found before is used again, so this step relies on the shelf keeping its view
		// when its tab comes back.
		tap(grid, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.shelf_add_book_import_local).performClick();
		assertEquals(ImportActivity.class.getName(), nextStarted().getComponent().getClassName());

		// purchased records ask for a sign-in first
		tap(grid, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.shelf_add_book_manager).performClick();
		// After firstRun nobody is signed in, so the purchases entry starts LoginActivity instead.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	// ---- tapping a book opens it

	@Test
	public void tapOpensTxtStraightAndStoreBookThroughItsKey() throws Exception {
		OriginalMainActivity main = AppTestSupport.firstRun(R.id.male);
		File file = txt("harbor-notes");
		// addBook puts the local txt on the shelf before it opens, with the file's absolute path
		// as its book dir.
		new TxtCommonParam(main, ShelfBookService.getInstance(main)).addBook(file.getAbsolutePath());
		ShelfFragment shelf = openShelf(main, storeBook("1002", "Iron Harbor", "City", ShelfBook.BookType.BOOK_TYPE_IS_FULL_NO, 1));
		GridView grid = grid(shelf);

		// The first stored book is taken to be the local txt; the next assert confirms it by its
		// path.
		ShelfBook local = ShelfBookService.getInstance(main).getAllBooks().get(0);
		assertEquals(file.getAbsolutePath(), local.getBookDir());
		tap(grid, positionOf(grid, local.getMediaId()));
		Intent intent = nextStarted();
		assertEquals(ReadMainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(file.getAbsolutePath(), intent.getStringExtra("intent_key_bookdir"));
		// The local txt is opened at once with its path, and its is_full flag is 1.
		assertEquals(1, intent.getIntExtra("intent_key_is_full", -1));

		// a serial from the store: no key yet, so the certificate is fetched and stored first
		tap(grid, positionOf(grid, "1002"));
		final Intent[] reader = new Intent[1];
		// The reader starts only after the certificate fetch finishes, so the test polls until an
		// intent appears. The one-element array carries that intent out of the lambda, because a
		// lambda cannot assign a local variable.
		assertTrue(AppTestSupport.idleUntil(() -> (reader[0] = nextStarted()) != null));
		intent = reader[0];
		assertEquals(ReadMainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1002", intent.getStringExtra("intent_key_mediaid"));
		assertEquals("Iron Harbor", intent.getStringExtra("intent_key_title"));
		assertEquals(0, intent.getIntExtra("intent_key_is_full", -1));
		// The key saved on the stored book during the fetch is the same key handed to the reader.
		assertTrue(java.util.Arrays.equals(ShelfBookService.getInstance(main).getShelfBook("1002").getBookKey(),
				intent.getByteArrayExtra("intent_key_bookey")));
	}

	/** A monthly-borrowed book past its term, by the server's clock, prompts to buy instead. */
	@Test
	public void monthlyBookPastItsTermByServerTimePromptsToBuy() throws Exception {
		OriginalMainActivity main = AppTestSupport.firstRun(R.id.male);
		long now = System.currentTimeMillis();
		ShelfBook ended = storeBook("1005", "The Clockmaker's Daughter", "History", ShelfBook.BookType.BOOK_TYPE_IS_FULL_NO, now);
		ended.setMonthlyPaymentType(ShelfBook.MonthlyPaymentType.ALL);
		// The 1005 deadline of now+1h is before the server time now+2h, so it has ended. The 1002
		// deadline of now+3h is after it, so that one is still running.
		ended.setDeadline(now + Duration.ofHours(1).toMillis());
		ended.setBookKey("key".getBytes("UTF-8"));
		ShelfBook running = storeBook("1002", "Iron Harbor", "City", ShelfBook.BookType.BOOK_TYPE_IS_FULL_NO, now - 1);
		running.setMonthlyPaymentType(ShelfBook.MonthlyPaymentType.ALL);
		running.setDeadline(now + Duration.ofHours(3).toMillis());
		running.setBookKey("key".getBytes("UTF-8"));
		ShelfFragment shelf = openShelf(main, ended, running);
		// the server's clock runs two hours ahead of the device's
		OriginalConfigManager.getInstance().saveServerTime(now + Duration.ofHours(2).toMillis());
		GridView grid = grid(shelf);

		tap(grid, positionOf(grid, "1005"));
		// An ended monthly book starts no reader; a buy prompt is shown instead.
		assertNull(nextStarted());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertNotNull(prompt.findViewById(R.id.buy_medea_iv));
		assertTrue(AppTestSupport.texts(prompt.getWindow().getDecorView()).containsAll(
				Arrays.asList("Buy the whole book", "Buy a monthly pass", "Cancel")));

		tap(grid, positionOf(grid, "1002"));
		// The book still within its term opens the reader as usual.
		assertEquals("1002", nextStarted().getStringExtra("intent_key_mediaid"));
	}

	// ---- the pop menu

	/** Opens the menu from the add button, taps a menu button, waits for the menu to close. */
	public static void menu(ShelfFragment shelf, int button) {
		// The menu opens from the add button and is reached through the fragment's private popMenu
		// field.
		shelf.getView().findViewById(R.id.add_book_button).performClick();
		AppTestSupport.idleUntil(() -> true);
		ShelfPopMenuAccess menu = new ShelfPopMenuAccess(shelf);
		assertTrue(menu.isShowing());
		menu.content().findViewById(button).performClick();
		// Moves the main looper's clock 1.5 s forward so that delayed tasks run; the wait that
		// follows ends once the menu reports that it is closed.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		AppTestSupport.idleUntil(() -> !menu.isShowing());
	}

	@Test
	public void popMenuButtonsDoWhatTheirHandlerSays() throws Exception {
		OriginalMainActivity main = AppTestSupport.firstRun(R.id.male);
		long now = System.currentTimeMillis();
		ShelfFragment shelf = openShelf(main, storeBook("1002", "Iron Harbor", "City", ShelfBook.BookType.BOOK_TYPE_IS_FULL_NO, now + 2000),
				storeBook("1004", "A Garden in Winter", "Romance", ShelfBook.BookType.BOOK_TYPE_IS_FULL_NO, now + 1000),
				storeBook("1006", "Letters from the Lighthouse", "Romance", ShelfBook.BookType.BOOK_TYPE_IS_FULL_NO, now + 500));

		menu(shelf, R.id.button_one);
		// Each menu step uses the helper above, so the menu has closed before the started intent
		// is checked.
		assertEquals(ShelfSearchActivity.class.getName(), nextStarted().getComponent().getClassName());

		menu(shelf, R.id.button_two);
		// With no signed-in user, button_two ends at LoginActivity.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		menu(shelf, R.id.button_three);
		assertEquals(ImportActivity.class.getName(), nextStarted().getComponent().getClassName());

		menu(shelf, R.id.button_four);
		// button_four enters edit mode, and the done button leaves it.
		assertTrue(shelf.isEditMode());
		shelf.getView().findViewById(R.id.edit_done_button).performClick();
		assertFalse(shelf.isEditMode());

		// quick group: the ungrouped books go into groups named after their categories, and the
		// shelf shows groups
		menu(shelf, R.id.button_five);
		// After a quick group the shelf is in group order rather than time order.
		assertFalse(shelf.shelfUtil.isOrderByTime());
		List<String> names = new ArrayList<String>();
		for (GroupItem item : ShelfBookService.getInstance(main).getAllGroups()) {
			// Each group is summarised as "name:count" so the expected groups can be checked with
			// contains.
			names.add(item.type.getName() + ":" + item.list.size());
		}
		// 1004 and 1006 share the category Romance and 1002 is City, so two groups are made with 2
		// books and 1 book.
		assertTrue(names.toString(), names.contains("Romance:2"));
		assertTrue(names.toString(), names.contains("City:1"));
		List<String> shown = titles(grid(shelf));
		assertTrue(shown.toString(), shown.contains("Romance"));

		// switch order: back to time order
		menu(shelf, R.id.button_six);
		assertTrue(shelf.shelfUtil.isOrderByTime());
		// Back in time order: three stored books, the preset book and the add tile make 5 items.
		assertEquals(5, grid(shelf).getAdapter().getCount());
	}

	// ---- the pull-down asks for new chapters of the followed books

	static void pullDown(ShelfFragment shelf) {
		// Reads the grid's private onRefreshListener field and calls onPullDownToRefresh directly,
		// so the test does not have to simulate a drag.
		com.dangdang.zframework.view.pulltorefresh.PullToRefreshBase.OnRefreshListener listener =
				org.robolectric.util.ReflectionHelpers.getField(shelf.pullToRefreshGrid, "onRefreshListener");
		listener.onPullDownToRefresh();
	}

	@Test
	public void pullDownFetchesNewChaptersOfFollowedBooksAndShowsTheBadge() throws Exception {
		OriginalMainActivity main = AppTestSupport.firstRun(R.id.male);
		long now = System.currentTimeMillis();
		ShelfBook followed = storeBook("1005", "The Clockmaker's Daughter", "History", ShelfBook.BookType.BOOK_TYPE_IS_FULL_NO, now);
		// Only followed books are checked on refresh; local and server last index both start at 1,
		// so no badge shows at first.
		followed.setFollow(true);
		followed.setLocalLastIndexOrder(1);
		followed.setServerLastIndexOrder(1);
		ShelfFragment shelf = openShelf(main, followed);
		pullDown(shelf);
		// One followed book got new chapters, which gives the toast "1 books updated".
		assertTrue(AppTestSupport.idleUntil(() -> "1 books updated".equals(ShadowToast.getTextOfLatestToast())));
		// the server's last chapter of 1005 is its 4th, index 3
		assertEquals(3, ShelfBookService.getInstance(main).getShelfBook("1005").getServerLastIndexOrder());
		GridView grid = grid(shelf);
		// Lets the grid redraw with the new counts before its tile is read.
		AppTestSupport.idleUntil(() -> true);
		// Uses the adapter position as a child index, which assumes the grid is scrolled to the
		// top.
		View tile = grid.getChildAt(positionOf(grid, "1005"));
		TextView badge = (TextView) tile.findViewById(R.id.update_num);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The badge is the server's last index minus the local one: 3 - 1 = 2.
		assertEquals("2", badge.getText().toString());
	}

	// ---- edit mode

	public static void longPress(GridView grid, int position) {
		// Calls the long-click listener directly with the on-screen child, found the same way tap
		// finds it.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
		AppTestSupport.idleUntil(() -> true);
	}

	/**
	 * Media ids in the order getAllBooks returns them.
	 */
	static List<String> storedIds(Activity activity) {
		List<String> ids = new ArrayList<String>();
		for (ShelfBook book : ShelfBookService.getInstance(activity).getAllBooks()) {
			ids.add(book.getMediaId());
		}
		return ids;
	}

	@Test
	public void editModeSelectsAllAndDeletesTheChosenBooksWithTheirFiles() throws Exception {
		OriginalMainActivity main = AppTestSupport.firstRun(R.id.male);
		long now = System.currentTimeMillis();
		ShelfBook full = storeBook("1003", "Stars Over the Salt Flats", "Scifi", ShelfBook.BookType.BOOK_TYPE_IS_FULL_YES, now + 2000);
		// A real file under 1003's book dir lets the test check that deleting the book also
		// removes its files.
		File dir = new File(full.getBookDir());
		dir.mkdirs();
		Files.write(new File(dir, "book.txt").toPath(), "text".getBytes("UTF-8"));
		ShelfFragment shelf = openShelf(main, full, storeBook("1002", "Iron Harbor", "City", ShelfBook.BookType.BOOK_TYPE_IS_FULL_NO, now + 1000));
		ShelfBookService service = ShelfBookService.getInstance(main);
		List<ShelfBook> grouped = new ArrayList<ShelfBook>();
		grouped.add(service.getShelfBook("1002"));
		// 1002 goes into a new "City" group, but the shelf stays in time order, so 1002 still has
		// its own tile.
		service.moveBooksToGroup(grouped, service.addGroup("City", now));
		GridView grid = grid(shelf);
		View view = shelf.getView();
		TextView count = (TextView) view.findViewById(R.id.count_text);

		longPress(grid, positionOf(grid, "1003"));
		assertTrue(shelf.isEditMode());
		// A long press enters edit mode and selects the pressed book.
		assertEquals("1 selected", count.getText().toString());
		view.findViewById(R.id.select_all_text).performClick();
		// Select all picks all three books (1003, 1002 and the preset 1001); a second click clears
		// the selection.
		assertEquals("3 selected", count.getText().toString());
		view.findViewById(R.id.select_all_text).performClick();
		assertEquals("0 selected", count.getText().toString());
		// btn_cancel is the delete button here, and it is disabled while nothing is selected.
		assertFalse(view.findViewById(R.id.btn_cancel).isEnabled());

		// In edit mode a tap toggles a book's selection instead of opening it.
		tap(grid, positionOf(grid, "1003"));
		tap(grid, positionOf(grid, "1002"));
		assertEquals("2 selected", count.getText().toString());
		view.findViewById(R.id.btn_cancel).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		// The confirm dialog puts Delete on its right button and Cancel on its left.
		assertEquals("Delete", ((TextView) confirm.findViewById(R.id.ui_confirmdialog_right_btn)).getText().toString());
		assertEquals("Cancel", ((TextView) confirm.findViewById(R.id.ui_confirmdialog_left_btn)).getText().toString());
		confirm.findViewById(R.id.ui_confirmdialog_right_btn).performClick();
		assertFalse(confirm.isShowing());
		// Only the preset book 1001 is left on the shelf.
		assertEquals("[1001]", storedIds(main).toString());
		assertEquals(1, grid.getAdapter().getCount());
		assertFalse(dir.exists());
		// the group lost its only book, so it is gone too
		assertEquals(1, service.getAllGroups().size());
		assertFalse(service.containsGroup("City"));
	}

	/** Selected books move into a group made in the picker; the shelf then shows its groups. */
	@Test
	public void movesSelectedBooksToANewGroup() throws Exception {
		OriginalMainActivity main = AppTestSupport.firstRun(R.id.male);
		long now = System.currentTimeMillis();
		ShelfFragment shelf = openShelf(main, storeBook("1002", "Iron Harbor", "City", ShelfBook.BookType.BOOK_TYPE_IS_FULL_NO, now + 2000),
				storeBook("1004", "A Garden in Winter", "Romance", ShelfBook.BookType.BOOK_TYPE_IS_FULL_NO, now + 1000));
		GridView grid = grid(shelf);
		// The long press selects 1002, and the tap adds 1004, giving two selected books.
		longPress(grid, positionOf(grid, "1002"));
		tap(grid, positionOf(grid, "1004"));
		// btn_sure opens the group picker as a started activity.
		shelf.getView().findViewById(R.id.btn_sure).performClick();
		Activity picker = AppTestSupport.startNext(main);
		assertTrue(picker instanceof ShelfSelectActivity);
		GridView groups = AppTestSupport.find(picker.getWindow().getDecorView(), GridView.class);
		// the ungrouped books and the new-group tile
		assertEquals(2, groups.getAdapter().getCount());
		// Index 1 is the new-group tile; a null view is passed because only the position is used
		// here.
		groups.performItemClick(null, 1, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.group_name)).setText("Harbour reads");
		// cancer_button confirms the name, which creates the group, moves the books and closes the
		// picker.
		dialog.findViewById(R.id.cancer_button).performClick();
		AppTestSupport.idleUntil(() -> true);
		assertTrue(picker.isFinishing());

		List<GroupItem> stored = ShelfBookService.getInstance(main).getAllGroups();
		// Index 0 holds the ungrouped books, so the new group is at index 1.
		assertEquals("Harbour reads", stored.get(1).type.getName());
		assertEquals(2, stored.get(1).list.size());
		assertFalse(shelf.isEditMode());
		// The move leaves edit mode and switches the shelf to group order.
		assertFalse(shelf.shelfUtil.isOrderByTime());
		assertTrue(titles(grid(shelf)).contains("Harbour reads"));

	}

	/** The menu's window, reached through the fragment's field. */
	static final class ShelfPopMenuAccess {
		/**
		 * Read once when the wrapper is built, so a menu object that the fragment creates later is
		 * not seen.
		 */
		final com.dangdang.original.shelf.ShelfPopMenu menu;

		ShelfPopMenuAccess(ShelfFragment shelf) {
			menu = org.robolectric.util.ReflectionHelpers.getField(shelf, "popMenu");
		}

		boolean isShowing() {
			return menu.isShowing();
		}

		View content() {
			// The private contentView of the menu holds its buttons.
			return org.robolectric.util.ReflectionHelpers.getField(menu, "contentView");
		}
	}
}
