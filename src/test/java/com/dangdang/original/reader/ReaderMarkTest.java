/*
 * Runs a bookmark through its whole life on a local txt book. A mark is added with the top
 * toolbar's mark button, and the button's selected state is checked as the reader moves between
 * pages. The mark is then listed on the marks tab of the directory screen, opened from there, and
 * removed. The helpers read private toolbar fields by reflection and read stored marks from the
 * app's mark service for the open book. Each test starts from AppTestSupport.server and
 * hostActivityGroups and ends with resetSingletons.
 */
package com.dangdang.original.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;
import com.dangdang.original.reader.activity.DirectoryMarkNoteActivity;
import com.dangdang.original.reader.activity.ReaderActivity;
import com.dangdang.original.reader.domain.BookMark;
import com.dangdang.original.reader.domain.IndexRange;
import com.dangdang.original.reader.view.toolbar.TopToolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Bookmarks: the top toolbar's mark button and the marks tab. */
@RunWith(RobolectricTestRunner.class)
public class ReaderMarkTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	/** The top toolbar, shown by a tap in the middle of the page. */
	static TopToolbar showToolbar(ReaderActivity reader) {
		// A tap at half the width opens the toolbar, while taps at 0.1 and 0.9 turn pages in these
		// tests. The assert makes the helper fail at once if this tap did not leave the toolbar
		// showing.
		ReaderTxtTest.tap(reader, 0.5f);
		// toolbar is a private field of the reader, and topToolbar is a private field of that
		// object, so both are read by reflection.
		Object toolbar = ReflectionHelpers.getField(reader, "toolbar");
		assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(toolbar, "isToolbarShowing"));
		return ReflectionHelpers.getField(toolbar, "topToolbar");
	}

	/** The bottom toolbar, shown with the top one. */
	static View bottomBar(ReaderActivity reader) {
		// Opening the toolbar shows the top and bottom bars together, so the bottom bar only has
		// to be fetched from the same toolbar object.
		showToolbar(reader);
		return ReflectionHelpers.getField(ReflectionHelpers.getField(reader, "toolbar"), "bottomToolbar");
	}

	static List<BookMark> storedMarks() {
		DDReadApp app = DDReadApp.getInstance();
		// The marks are looked up by the media id of the book DDReadApp holds open, so a reader
		// must already be open when this is called.
		return app.getServiceManager().getMarkService().getMarks(app.getBook().getMediaId());
	}

	@Test
	public void markIsAddedListedOpenedAndRemoved() throws Exception {
		ReaderActivity reader = ReaderTxtTest.openFromShelf(ReaderTxtTest.makeBook());
		// The reader first turns to the second page, so the mark does not sit on the opening page;
		// the turn back to page 1 further down can then show that a mark belongs to one page.
		ReaderTxtTest.tap(reader, 0.9f);
		// The range is captured before the toolbar opens; the stored mark's element index must
		// equal this range's start index.
		IndexRange marked = ReaderTxtTest.adapter(reader).getCurrentRange();

		showToolbar(reader).findViewById(R.id.reader_toolbar_top_mark).performClick();
		assertEquals(reader.getString(R.string.add_mark_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, storedMarks().size());
		assertEquals(marked.getStartIndex(), storedMarks().get(0).getElementIndex());
		assertTrue(showToolbar(reader).findViewById(R.id.reader_toolbar_top_mark).isSelected());
		// The middle tap closes the toolbar, so the next tap at 0.1 turns the page instead of
		// landing on the toolbar.
		ReaderTxtTest.tap(reader, 0.5f);

		ReaderTxtTest.tap(reader, 0.1f);
		assertFalse(showToolbar(reader).findViewById(R.id.reader_toolbar_top_mark).isSelected());
		ReaderTxtTest.tap(reader, 0.5f);
		TopToolbar bar = showToolbar(reader);
		// Each of the three top buttons must have been laid out with a width and height above
		// zero, not merely exist in the view tree.
		for (int id : new int[] {R.id.reader_toolbar_top_back, R.id.reader_toolbar_top_mark, R.id.reader_toolbar_top_note}) {
			assertTrue(bar.findViewById(id).getWidth() > 0 && bar.findViewById(id).getHeight() > 0);
		}
		bar.findViewById(R.id.reader_toolbar_top_note).performClick();
		Intent intent = AppTestSupport.started(DirectoryMarkNoteActivity.class);
		assertNotNull(intent);
		// The reader only issued the intent, so the directory screen is built from it here, as the
		// system would start it.
		DirectoryMarkNoteActivity dmn = Robolectric.buildActivity(DirectoryMarkNoteActivity.class, intent).setup().get();
		dmn.findViewById(R.id.activity_dmn_tab_mark_tv).performClick();
		AppTestSupport.idleUntil(() -> dmn.findViewById(R.id.read_dmn_mark_listview) != null);
		ListView list = (ListView) dmn.findViewById(R.id.read_dmn_mark_listview);
		assertEquals(1, list.getAdapter().getCount());
		// Picking row 0 finishes the directory screen; settle then lets the reader jump to the
		// marked page, which the next assert checks by its start index.
		list.performItemClick(null, 0, 0);
		assertTrue(dmn.isFinishing());
		ReaderTxtTest.settle();
		assertEquals(marked.getStartIndex(), ReaderTxtTest.adapter(reader).getCurrentRange().getStartIndex());

		TopToolbar top = showToolbar(reader);
		// Back on the marked page the button is selected again, so the same click now removes the
		// mark instead of adding one.
		assertTrue(top.findViewById(R.id.reader_toolbar_top_mark).isSelected());
		top.findViewById(R.id.reader_toolbar_top_mark).performClick();
		assertEquals(reader.getString(R.string.remove_mark_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, storedMarks().size());
	}
}
