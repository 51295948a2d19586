/*
 * Robolectric tests for a group's page, ShelfGroupActivity, opened from the shelf in group order.
 * groupedShelf stores three books with ShelfFragmentTest.openShelf, makes the City and Romance
 * groups through ShelfBookService, then switches the shelf to group order. openGroup taps a group
 * tile and waits until the page's grid has tiles. The tests then act on the page (rename, delete,
 * move) and compare groupNames, a "name:count" list in getAllGroups order, with the expected text.
 * Singletons are reset after each test, as in ShelfFragmentTest.
 */
package com.dangdang.original.shelf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.OriginalMainActivity;
import com.dangdang.original.R;
import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.shelf.ShelfGroupActivity;
import com.dangdang.original.shelf.ShelfSelectActivity;
import com.dangdang.original.shelf.domain.GroupItem;
import com.dangdang.original.shelf.domain.ShelfBook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A group's page (ShelfGroupActivity), opened from the shelf in group order. */
@RunWith(RobolectricTestRunner.class)
public class ShelfGroupFragmentTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	/**
	 * The shelf in group order: ungrouped the preset book, group "Romance" (1004, 1006) and group
	 * "City" (1002), Romance the most recent.
	 */
	static ShelfFragment groupedShelf(OriginalMainActivity main) {
		long now = System.currentTimeMillis();
		ShelfFragment shelf = ShelfFragmentTest.openShelf(main,
				ShelfFragmentTest.storeBook("1002", "Iron Harbor", "City", ShelfBook.BookType.BOOK_TYPE_IS_FULL_NO, now + 3000),
				ShelfFragmentTest.storeBook("1004", "A Garden in Winter", "Romance", ShelfBook.BookType.BOOK_TYPE_IS_FULL_NO, now + 2000),
				ShelfFragmentTest.storeBook("1006", "Letters from the Lighthouse", "Romance", ShelfBook.BookType.BOOK_TYPE_IS_FULL_NO, now + 1000));
		ShelfBookService service = ShelfBookService.getInstance(main);
		// City is created at now and Romance at now+1, so Romance is the newer group and is listed
		// before City: [Ungrouped:1, Romance:2, City:1].
		int city = service.addGroup("City", now);
		service.moveBooksToGroup(books(service, "1002"), city);
		int romance = service.addGroup("Romance", now + 1);
		service.moveBooksToGroup(books(service, "1004", "1006"), romance);
		// openShelf leaves the shelf in time order, and this call switches it to show groups.
		shelf.switchDisplayMode();
		AppTestSupport.idleUntil(() -> true);
		return shelf;
	}

	static List<ShelfBook> books(ShelfBookService service, String... ids) {
		List<ShelfBook> list = new ArrayList<ShelfBook>();
		for (String id : ids) {
			list.add(service.getShelfBook(id));
		}
		return list;
	}

	/**
	 * In group order, shelf position 0 is the ungrouped books and 1 is Romance.
	 */
	static ShelfGroupActivity openGroup(OriginalMainActivity main, ShelfFragment shelf, int position) {
		GridView grid = ShelfFragmentTest.grid(shelf);
		ShelfFragmentTest.tap(grid, position);
		final Activity page = AppTestSupport.startNext(main);
		assertTrue(page instanceof ShelfGroupActivity);
		// The page lays out its grid after it starts, so the test polls until the grid exists and
		// has at least one child.
		boolean laid = (AppTestSupport.idleUntil(() -> {
			GridView books = AppTestSupport.find(page.getWindow().getDecorView(), GridView.class);
			return books != null && books.getChildCount() > 0;
		}));
		assertTrue(laid);
		return (ShelfGroupActivity) page;
	}

	static List<String> groupNames(Activity activity) {
		List<String> names = new ArrayList<String>();
		for (GroupItem item : ShelfBookService.getInstance(activity).getAllGroups()) {
			names.add(item.type.getName() + ":" + item.list.size());
		}
		return names;
	}

	static void rename(EditText title, String name) {
		title.setText(name);
		// The page reacts to the keyboard's done action, so firing IME_ACTION_DONE is what makes
		// the new name take effect.
		title.onEditorAction(EditorInfo.IME_ACTION_DONE);
		AppTestSupport.idleUntil(() -> true);
	}

	@Test
	public void renamesGroupButNotToAnExistingName() {
		OriginalMainActivity main = AppTestSupport.firstRun(R.id.male);
		ShelfFragment shelf = groupedShelf(main);
		assertEquals("[Ungrouped:1, Romance:2, City:1]", groupNames(main).toString());
		ShelfGroupActivity page = openGroup(main, shelf, 1);
		EditText title = (EditText) page.findViewById(R.id.title_edit);
		assertEquals("Romance", title.getText().toString());

		rename(title, "City");
		// A name that is already used is refused with a toast, the title goes back to "Romance",
		// and no group changes.
		assertEquals("This name already exists", ShadowToast.getTextOfLatestToast());
		assertEquals("Romance", title.getText().toString());
		assertEquals("[Ungrouped:1, Romance:2, City:1]", groupNames(main).toString());

		rename(title, "Love letters");
		assertEquals("[Ungrouped:1, Love letters:2, City:1]", groupNames(main).toString());
		// the shelf's group list, which its grid shows
		assertEquals("Love letters", shelf.groups.get(1).type.getName());
	}

	/** Selected books leave the group (and the shelf); the group's last book takes the group along. */
	@Test
	public void takesBooksOutOfTheGroupUntilItIsGone() {
		OriginalMainActivity main = AppTestSupport.firstRun(R.id.male);
		ShelfFragment shelf = groupedShelf(main);
		ShelfGroupActivity page = openGroup(main, shelf, 1);
		GridView books = AppTestSupport.find(page.getWindow().getDecorView(), GridView.class);
		assertEquals(2, books.getAdapter().getCount());

		// The long press selects the first book, 1004, and bt_left deletes the selection after
		// confirmation.
		books.getOnItemLongClickListener().onItemLongClick(books, books.getChildAt(0), 0, 0);
		page.findViewById(R.id.bt_left).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.ui_confirmdialog_right_btn).performClick();
		AppTestSupport.idleUntil(() -> true);
		assertEquals("[Ungrouped:1, Romance:1, City:1]", groupNames(main).toString());
		// 1004 leaves the shelf entirely instead of moving to the ungrouped list, which stays at
		// 1.
		assertFalse(ShelfBookService.getInstance(main).containsBook("1004"));
		assertEquals(1, books.getAdapter().getCount());

		// the remaining book's own edit button
		books.getChildAt(0).findViewById(R.id.edit_button).performClick();
		AppTestSupport.idleUntil(() -> true);
		ShadowDialog.getLatestDialog().findViewById(R.id.ui_confirmdialog_right_btn).performClick();
		AppTestSupport.idleUntil(() -> true);
		// Deleting the group's last book removes the group, and the page closes.
		assertTrue(page.isFinishing());
		assertEquals("[Ungrouped:1, City:1]", groupNames(main).toString());
	}

	/** Deleting one of the group's books takes its files along, but not those of the book left in the group. */
	@Test
	public void deletingABookOfTheGroupKeepsTheOtherBooksFiles() throws Exception {
		OriginalMainActivity main = AppTestSupport.firstRun(R.id.male);
		ShelfFragment shelf = groupedShelf(main);
		ShelfBookService service = ShelfBookService.getInstance(main);
		File deleted = new File(service.getShelfBook("1004").getBookDir(), "book.txt");
		File kept = new File(service.getShelfBook("1006").getBookDir(), "book.txt");
		// Both books get a real file, so the test can see which files the delete removes.
		for (File file : new File[] { deleted, kept }) {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), "text".getBytes("UTF-8"));
		}
		ShelfGroupActivity page = openGroup(main, shelf, 1);
		GridView books = AppTestSupport.find(page.getWindow().getDecorView(), GridView.class);

		books.getOnItemLongClickListener().onItemLongClick(books, books.getChildAt(0), 0, 0);
		page.findViewById(R.id.bt_left).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ui_confirmdialog_right_btn).performClick();
		AppTestSupport.idleUntil(() -> true);
		assertFalse(service.containsBook("1004"));
		assertFalse(deleted.exists());
		assertTrue(kept.exists());
		// The book left in the group is still known to ShelfUtil.
		assertTrue(ShelfUtil.getInstance(main).containsMediaId("1006"));
	}

	/** The books of a group deleted while it held them do not turn up in the next new group. */
	@Test
	public void newGroupAfterDeletingAGroupWithBooksStartsEmpty() {
		OriginalMainActivity main = AppTestSupport.firstRun(R.id.male);
		groupedShelf(main);
		ShelfBookService service = ShelfBookService.getInstance(main);
		// Romance, the newest group (and the highest id), still holds 1004 and 1006
		service.deleteGroup(service.getAllGroups().get(1).type.getId());
		service.addGroup("Poetry", System.currentTimeMillis());
		// Romance's two books go back to the ungrouped list, 1 + 2 = 3, and the new group Poetry
		// starts with none.
		assertEquals("[Ungrouped:3, Poetry:0, City:1]", groupNames(main).toString());
	}

	/** From the ungrouped books' page in edit mode, the chosen book moves into a listed group. */
	@Test
	public void movesChosenBookIntoAnotherGroup() {
		OriginalMainActivity main = AppTestSupport.firstRun(R.id.male);
		ShelfFragment shelf = groupedShelf(main);
		GridView grid = ShelfFragmentTest.grid(shelf);
		// A long press on the ungrouped tile puts the shelf in edit mode, so the page opened next
		// starts in edit mode too.
		ShelfFragmentTest.longPress(grid, 0);
		assertTrue(shelf.isEditMode());
		ShelfGroupActivity page = openGroup(main, shelf, 0);
		GridView books = AppTestSupport.find(page.getWindow().getDecorView(), GridView.class);
		// Selects the only ungrouped book, 1001.
		books.performItemClick(books.getChildAt(0), 0, 0);
		page.findViewById(R.id.bt_right).performClick();
		Activity picker = AppTestSupport.startNext(page);
		assertTrue(picker instanceof ShelfSelectActivity);
		GridView groups = AppTestSupport.find(picker.getWindow().getDecorView(), GridView.class);
		// ungrouped, Romance, City and the new-group tile
		assertEquals(4, groups.getAdapter().getCount());
		// Picker positions: 0 ungrouped, 1 Romance, 2 City, 3 the new-group tile, so position 2
		// picks City.
		groups.performItemClick(groups.getChildAt(2), 2, 2);
		AppTestSupport.idleUntil(() -> true);
		assertTrue(picker.isFinishing());
		// Both the picker and the group page close after the move.
		assertTrue(page.isFinishing());
		assertEquals("[Ungrouped:0, City:2, Romance:2]", groupNames(main).toString());
	}
}
