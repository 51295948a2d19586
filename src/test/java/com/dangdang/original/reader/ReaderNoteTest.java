/*
 * Drives text selection in the reader on a local txt book. A long press on a line starts a
 * selection and shows the floating window, and dragging the end handle widens it. The window's
 * items then copy the text, underline it, open the note editor for it, or remove a note. Gestures
 * are built in page coordinates: onLine turns a line and a character count into a point, and touch
 * shifts that point by the read layout's place in the window before sending it to the decor view.
 * Saved notes are read from the note service for the open book, and drawn notes from the noteRects
 * of the layout's second page object.
 */
package com.dangdang.original.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;
import com.dangdang.original.reader.activity.BookNoteActivity;
import com.dangdang.original.reader.activity.DirectoryMarkNoteActivity;
import com.dangdang.original.reader.activity.ReaderActivity;
import com.dangdang.original.reader.adapter.IPageAdapter;
import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.original.reader.domain.BookNote;
import com.dangdang.original.reader.domain.NoteRect;
import com.dangdang.original.reader.view.window.DDWindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Text selection, the floating window, notes and underlines. */
@RunWith(RobolectricTestRunner.class)
public class ReaderNoteTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	/** A point on the current page's text line (from 0), that many characters in. */
	static int[] onLine(int line, int chars) {
		// The adapter is asked for highlight rects spanning the whole screen, from (0,0) to the
		// screen size, and each entry is taken as one text line of the current page.
		IPageAdapter adapter = DDReadApp.getInstance().getPageAdapter();
		ReadConfig config = ReadConfig.getInstance();
		Rect[] lines = adapter.getHighlightRects(adapter.getCurrentChapter(), adapter.getPageCount(), new Point(0, 0),
				new Point(config.getScreenWidth(), config.getScreenHeight()));
		Rect r = lines[line];
		// Each character is taken as half a font size wide, and a quarter of a font size is added
		// so the point falls inside a character. For example, with font size 20 and 2 characters,
		// x = left + 20*2/2 + 5 = left + 25, and y is the line's vertical centre.
		return new int[] { r.left + config.getFontSize() * chars / 2 + config.getFontSize() / 4, r.centerY() };
	}

	static void touch(ReaderActivity reader, int action, int[] at, long downTime) {
		View layout = (View) DDReadApp.getInstance().getReadLayout();
		int[] loc = new int[2];
		// The point is relative to the read layout, so the layout's position in the window is
		// added before dispatching to the decor view.
		layout.getLocationInWindow(loc);
		// Every event of one gesture gets the same downTime, which ties its MOVE and UP events to
		// their DOWN; each event's own time is the current uptime.
		reader.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
				loc[0] + at[0], loc[1] + at[1], 0));
	}

	/** A long press at the point, then a release there or (with to) after a drag to there. */
	static void longPress(ReaderActivity reader, int[] at, int[] to) {
		long down = SystemClock.uptimeMillis();
		touch(reader, MotionEvent.ACTION_DOWN, at, down);
		// The finger is held down while the main looper runs for a simulated second, so the
		// long-press timeout passes before the move or release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		if (to != null) {
			touch(reader, MotionEvent.ACTION_MOVE, to, down);
		}
		// Without a drag the finger is lifted where it went down; with one it is lifted at the
		// drag's end.
		touch(reader, MotionEvent.ACTION_UP, to != null ? to : at, down);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View floating(int id) {
		// The floating window and its contentView are private fields, so the item is looked up in
		// that content, not in the activity's views.
		View content = ReflectionHelpers.getField(ReflectionHelpers.getField(DDWindowManager.getInstance(), "floatingWindow"), "contentView");
		return content.findViewById(id);
	}

	static List<BookNote> storedNotes() {
		DDReadApp app = DDReadApp.getInstance();
		// The values of the note service's result are copied into a list so the tests can index
		// them.
		return new ArrayList<BookNote>(app.getServiceManager().getNoteService().queryNotes(app.getBook().getMediaId()).values());
	}

	static NoteRect[] drawnNotes() {
		Object[] pages = ReflectionHelpers.getField(DDReadApp.getInstance().getReadLayout(), "pages");
		// Index 1 of the layout's pages array is taken as the page on screen. Its noteRects is
		// null once no note is drawn, which the delete test relies on.
		return ReflectionHelpers.getField(pages[1], "noteRects");
	}

	/** Saves the note screen the reader started, with that text, and returns to the reader. */
	static void saveNote(ReaderActivity reader, String text, boolean expectNew) {
		Intent intent = AppTestSupport.started(BookNoteActivity.class);
		assertNotNull(intent);
		// The default passed is the opposite of expectNew, so a missing book_note_save_or_update
		// extra fails the check instead of passing.
		assertEquals(expectNew, intent.getBooleanExtra("book_note_save_or_update", !expectNew));
		BookNoteActivity editor = Robolectric.buildActivity(BookNoteActivity.class, intent).setup().get();
		((EditText) editor.findViewById(R.id.et_booknote_note_text)).setText(text);
		editor.findViewById(R.id.tv_note_right).performClick();
		assertTrue(editor.isFinishing());
		// The editor was built apart from the reader, so its result code is handed to the reader
		// with request code 1, and settle lets the page redraw.
		AppTestSupport.deliverResult(reader, 1, shadowOf(editor).getResultCode(), null);
		ReaderTxtTest.settle();
	}

	/** Drags the selection's end handle by that many characters along its line. */
	static void dragEndHandle(ReaderActivity reader, int chars) {
		// rightCursor is the gesture listener's point for the selection's end. The handle is
		// grabbed one font size right of it and half a font size below it.
		Point end = ReflectionHelpers.getField(DDReadApp.getInstance().getGestureListener(), "rightCursor");
		int size = ReadConfig.getInstance().getFontSize();
		int[] grab = { end.x + size, end.y + size / 2 };
		// The target is chars half-font-widths further right on the same row. For example, with
		// size 20, an end at (100,200) and 8 characters: grab is (120,210) and the target is
		// (200,210).
		int[] to = { grab[0] + size * chars / 2, grab[1] };
		long down = SystemClock.uptimeMillis();
		touch(reader, MotionEvent.ACTION_DOWN, grab, down);
		// A MOVE halfway along comes before the final MOVE, so the handle travels in two steps
		// before the release.
		touch(reader, MotionEvent.ACTION_MOVE, new int[] { (grab[0] + to[0]) / 2, grab[1] }, down);
		touch(reader, MotionEvent.ACTION_MOVE, to, down);
		touch(reader, MotionEvent.ACTION_UP, to, down);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void selectionIsDraggedCopiedAndUnderlined() throws Exception {
		ReaderActivity reader = ReaderTxtTest.openFromShelf(ReaderTxtTest.makeBook());
		longPress(reader, onLine(1, 0), null);
		assertTrue(DDWindowManager.getInstance().isWindowShowing());
		dragEndHandle(reader, 8);
		assertTrue(DDWindowManager.getInstance().isWindowShowing());
		floating(R.id.floating_item_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
		String copied = clipboard.getText().toString();
		assertTrue(copied, copied.length() > 4 && "Part 1 line 1 of the lantern road.".startsWith(copied));
		assertFalse(DDReadApp.getInstance().getGestureListener().hasSelection());

		longPress(reader, onLine(2, 2), null);
		// The bookmark_add item underlines the selection without opening the editor, so the stored
		// note has empty note text and one rect is drawn.
		floating(R.id.floating_item_bookmark_add).performClick();
		List<BookNote> notes = storedNotes();
		assertEquals(1, notes.size());
		assertTrue(notes.get(0).getSourceText(), "Part 1 line 2 of the lantern road.".contains(notes.get(0).getSourceText()));
		assertEquals("", notes.get(0).getNoteText());
		assertEquals(1, drawnNotes().length);
	}

	/** Taps the page at that point, as a finger would. */
	static void tapAt(ReaderActivity reader, int[] at) {
		long down = SystemClock.uptimeMillis();
		touch(reader, MotionEvent.ACTION_DOWN, at, down);
		touch(reader, MotionEvent.ACTION_UP, at, down);
		ReaderTxtTest.settle();
	}

	@Test
	public void noteOnSelectionIsListedEditedAndDeleted() throws Exception {
		ReaderActivity reader = ReaderTxtTest.openFromShelf(ReaderTxtTest.makeBook());
		longPress(reader, onLine(1, 2), null);
		// The hightLight item opens the note editor for the selection; saveNote checks that the
		// editor was asked for a new note.
		floating(R.id.floating_item_hightLight).performClick();
		saveNote(reader, "lantern note", true);
		List<BookNote> notes = storedNotes();
		assertEquals(1, notes.size());
		assertEquals("lantern note", notes.get(0).getNoteText());
		assertTrue(notes.get(0).getSourceText(), "Part 1 line 1 of the lantern road.".contains(notes.get(0).getSourceText()));
		assertFalse(DDReadApp.getInstance().getGestureListener().hasSelection());
		assertEquals(1, drawnNotes().length);

		ReaderMarkTest.showToolbar(reader).findViewById(R.id.reader_toolbar_top_note).performClick();
		DirectoryMarkNoteActivity dmn = Robolectric.buildActivity(DirectoryMarkNoteActivity.class,
				AppTestSupport.started(DirectoryMarkNoteActivity.class)).setup().get();
		dmn.findViewById(R.id.activity_dmn_tab_note_tv).performClick();
		ReaderTxtTest.settle();
		ListView list = (ListView) dmn.findViewById(R.id.read_dmn_note_listview);
		assertEquals(1, list.getAdapter().getCount());
		// The row view is built from the list's adapter, so its texts can be read without laying
		// out the list.
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(AppTestSupport.texts(row).toString(), AppTestSupport.texts(row).toString().contains("lantern note"));
		dmn.finish();

		tapAt(reader, onLine(1, 3));
		assertTrue(floating(R.id.floating_item_bookmark_remove).getVisibility() == View.VISIBLE);
		floating(R.id.floating_item_hightLight).performClick();
		// The second save must come marked as an update; the count staying at 1 shows the note was
		// edited, not added.
		saveNote(reader, "lantern note, edited", false);
		assertEquals(1, storedNotes().size());
		assertEquals("lantern note, edited", storedNotes().get(0).getNoteText());

		tapAt(reader, onLine(1, 3));
		// Remove deletes the stored note and leaves the page drawing no note rects.
		floating(R.id.floating_item_bookmark_remove).performClick();
		assertEquals(0, storedNotes().size());
		assertEquals(null, drawnNotes());
	}
}
