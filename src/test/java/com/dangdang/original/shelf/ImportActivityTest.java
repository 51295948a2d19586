/*
 * Tests importing local txt books under Robolectric, with external storage reported as mounted.
 * file writes files of a chosen size under storage. openImport reaches the import screen from the
 * shelf's add tile and its dialog. One test checks which files the quick scan offers and that
 * importing one removes it from the list. The other test walks the folder browser, imports a file
 * and checks that a new visit reopens the last folder. clickTab reuses the follow manager test's
 * tab walker on this screen's title view.
 */
package com.dangdang.original.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.OriginalMainActivity;
import com.dangdang.original.R;
import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.original.shelf.fragment.ShelfFragment;
import com.dangdang.original.shelf.fragment.ShelfFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Importing local txt books: the quick scan and the folder browser. */
@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {

	@Before
	public void setUp() throws Exception {
		// Set before any screen opens, so the code under test sees storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	/** A text file of that many bytes under external storage. */
	static File file(String path, int bytes) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		// The mkdirs result is ignored because the folder may already exist from an earlier call.
		file.getParentFile().mkdirs();
		byte[] data = new byte[bytes];
		// Filled with a letter so only the byte count matters. A count of 0 gives an empty file.
		java.util.Arrays.fill(data, (byte) 'a');
		Files.write(file.toPath(), data);
		return file;
	}

	/** The import screen, opened from the shelf's add tile. */
	public static ImportActivity openImport(OriginalMainActivity main) {
		ShelfFragment shelf = ShelfFragmentTest.openShelf(main);
		android.widget.GridView grid = ShelfFragmentTest.grid(shelf);
		// The add tile is the last position in the shelf grid.
		ShelfFragmentTest.tap(grid, grid.getAdapter().getCount() - 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.shelf_add_book_import_local).performClick();
		Intent intent = ShelfFragmentTest.nextStarted();
		return Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
	}

	static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		// Reads laid-out child rows, so it sees only rows on screen. The lists here are short
		// enough for that.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.book_name);
			out.add(name.getText().toString());
		}
		return out;
	}

	static List<String> shelfDirs(Activity activity) {
		List<String> dirs = new ArrayList<String>();
		for (ShelfBook book : ShelfBookService.getInstance(activity).getAllBooks()) {
			dirs.add(book.getBookDir());
		}
		return dirs;
	}

	@Test
	public void quickScanFindsTxtBooksInNamedFoldersAndImportsTheChosen() throws Exception {
		OriginalMainActivity main = AppTestSupport.firstRun(R.id.male);
		// Only harbor (2048 bytes) and lantern (1024) are expected. tiny at 1023 bytes, the pdf,
		// the file under Music and the already shelved old.txt are all left out.
		File deep = file("Download/novels/harbor.txt", 2048);
		File top = file("lantern.txt", 1024);
		file("Download/tiny.txt", 1023);
		file("Download/cover.pdf", 4096);
		file("Music/song-notes.txt", 2048);
		File shelved = file("ebooks/old.txt", 2048);
		// Puts old.txt on the shelf before the scan, so the scan has to skip books already
		// shelved.
		new TxtCommonParam(main, ShelfBookService.getInstance(main)).addBook(shelved.getAbsolutePath());

		final ImportActivity importer = openImport(main);
		final ListView list = (ListView) importer.findViewById(R.id.listView);
		assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0));
		List<String> found = names(list);
		// Sorted because the scan's order is not part of what is checked.
		Collections.sort(found);
		assertEquals("[harbor.txt, lantern.txt]", found.toString());

		int harbor = names(list).indexOf("harbor.txt");
		// The row index doubles as the list position and the id.
		list.performItemClick(list.getChildAt(harbor), harbor, harbor);
		Button add = (Button) importer.findViewById(R.id.bt_right);
		assertEquals("Add to shelf (1)", add.getText().toString());
		add.performClick();
		// The import runs in the background, so this waits for the book to reach the database and
		// then for the list to drop the imported row.
		assertTrue(AppTestSupport.idleUntil(() -> shelfDirs(importer).contains(deep.getAbsolutePath())));
		assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1));
		assertEquals("[lantern.txt]", names(list).toString());
		assertTrue(!shelfDirs(importer).contains(top.getAbsolutePath()));
		// The shelf also holds old.txt, so this relies on the imported book coming first in
		// getAllBooks. Its title is the file name without .txt.
		ShelfBook book = ShelfBookService.getInstance(main).getAllBooks().get(0);
		assertEquals("harbor", book.getTitle());
		assertEquals(1, book.getBookFinish());
	}

	@Test
	public void browserListsFoldersThenTxtFilesAndRemembersThePath() throws Exception {
		OriginalMainActivity main = AppTestSupport.firstRun(R.id.male);
		File shelf = new File(Environment.getExternalStorageDirectory(), "Books");
		// Old holds a txt file, and it is expected to show as a folder ahead of the files.
		file("Books/Old/a.txt", 10).getParentFile().setLastModified(1000000L);
		File txt = file("Books/winter.txt", 10);
		file("Books/cover.jpg", 10);
		// Together with cover.jpg, this empty file is expected to be hidden: only Old and
		// winter.txt are listed.
		file("Books/empty.txt", 0);

		ImportActivity importer = openImport(main);
		clickTab(importer, 2);
		ListView list = (ListView) importer.findViewById(R.id.listView);
		TextView path = (TextView) importer.findViewById(R.id.layout_path);
		// On a first visit the browser starts at the storage root.
		assertEquals(Environment.getExternalStorageDirectory().getPath(), path.getText().toString());
		int books = names(list).indexOf("Books");
		list.performItemClick(list.getChildAt(books), books, books);
		AppTestSupport.idleUntil(() -> true);
		assertEquals(shelf.getAbsolutePath(), path.getText().toString());
		assertEquals("[Old, winter.txt]", names(list).toString());

		// Position 1 is winter.txt, as the order asserted above shows.
		list.performItemClick(list.getChildAt(1), 1, 1);
		importer.findViewById(R.id.bt_right).performClick();
		assertTrue(AppTestSupport.idleUntil(() -> shelfDirs(importer).contains(txt.getAbsolutePath())));

		// the next visit starts where this one ended
		importer.finish();
		// The new intent carries no extras, so the path shown must come from state kept by the
		// earlier visit.
		ImportActivity again = Robolectric.buildActivity(ImportActivity.class, new Intent(main, ImportActivity.class)).setup().get();
		clickTab(again, 2);
		assertEquals(shelf.getAbsolutePath(), ((TextView) again.findViewById(R.id.layout_path)).getText().toString());
	}

	public static void clickTab(Activity activity, int tab) {
		ViewGroup titles = (ViewGroup) activity.findViewById(R.id.importbook_title_view);
		List<View> tabs = new ArrayList<View>();
		// The raw cast lets a List<View> pass where a List<TextView> is wanted. Generics are
		// erased, and only TextViews are added.
		FollowBookManagerActivityTest.collectTabs(titles, (List) tabs);
		tabs.get(tab - 1).performClick();
		AppTestSupport.idleUntil(() -> true);
	}
}
