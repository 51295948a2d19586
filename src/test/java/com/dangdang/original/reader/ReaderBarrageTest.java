/*
 * Exercises barrages in the reader: sending from the reader's barrage window and from the screen
 * listing all barrages, the sign-in sending needs, and the on/off switch. It also checks paging
 * and pull-to-refresh of that list and that a txt book has no barrages. BarrageWindow is a
 * singleton whose popups and views are private fields. The helpers part and popup therefore read
 * them by name through reflection, and tearDown releases the window before resetting singletons.
 * Books are opened through ReaderStoreBookTest's detail-page path, and page turns and settling
 * reuse ReaderTxtTest helpers.
 */
package com.dangdang.original.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.reader.activity.BarragesActivity;
import com.dangdang.original.reader.activity.ReaderActivity;
import com.dangdang.original.reader.domain.Barrage;
import com.dangdang.original.reader.domain.BarrageKey;
import com.dangdang.original.reader.domain.BarragePointKey;
import com.dangdang.original.reader.domain.IndexRange;
import com.dangdang.original.reader.manager.BarrageManager;
import com.dangdang.original.reader.view.barrage.BarrageBottomView;
import com.dangdang.original.reader.view.barrage.BarrageContentView;
import com.dangdang.original.reader.view.barrage.BarrageWindow;
import com.dangdang.zframework.utils.DRUiUtility;
import com.dangdang.zframework.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Barrages (comments on a page range) in the reader and on their own screen. */
@RunWith(RobolectricTestRunner.class)
public class ReaderBarrageTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
		// The store book's chapters come through the chapter load service, which is connected
		// before any book opens.
		ReaderStoreBookTest.connectChapterLoadService();
	}

	@After
	public void tearDown() throws Exception {
		// as when the reader closes: its barrage windows go, so their timers post nothing more
		BarrageWindow.getInstance().release();
		AppTestSupport.resetSingletons();
	}

	/** A free store book opened from its detail page, at its first page. */
	static ReaderActivity openStoreBook() {
		// Waits for a page adapter with a current range, since seed and pageWith read that range
		// right away.
		final ReaderActivity reader = ReaderStoreBookTest.readFromDetail("2002", "Iron Harbor");
		assertTrue(AppTestSupport.idleUntil(() -> ReaderTxtTest.adapter(reader) != null
				&& ReaderTxtTest.adapter(reader).getCurrentRange() != null));
		return reader;
	}

	static BarrageWindow window() {
		return BarrageWindow.getInstance();
	}

	/**
	 * Reads a private field of the window by name; a renamed field fails only when the test runs.
	 */
	static View part(String field) {
		return ReflectionHelpers.getField(window(), field);
	}

	static PopupWindow popup(String field) {
		return ReflectionHelpers.getField(window(), field);
	}

	/**
	 * The texts the content window's four slots were given (a slot shows its barrage while its
	 * animation runs, which Robolectric ends at once).
	 */
	static List<String> shownTexts() {
		List<String> texts = new ArrayList<String>();
		for (int id : new int[] { R.id.barrage_content_text0, R.id.barrage_content_text1, R.id.barrage_content_text2,
				R.id.barrage_content_text3 }) {
			// Each slot adds its TextView's text, so the result always has four entries, with
			// empty strings for empty slots.
			texts.add(((TextView) part("contentView").findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** The barrage window opened from the bottom toolbar's barrage button. */
	static void openBarrages(ReaderActivity reader) {
		// dic_spacing is the bottom toolbar's barrage button; the bottom popup showing proves the
		// window opened.
		ReaderMarkTest.bottomBar(reader).findViewById(R.id.dic_spacing).performClick();
		assertTrue(popup("bottomPopup").isShowing());
	}

	/** The screen of all barrages, opened from the window's bottom bar. */
	static BarragesActivity openAll() {
		part("bottomView").findViewById(R.id.barrage_bottom_settings).performClick();
		// Under Robolectric the click only records the start intent; the test builds the screen
		// itself from the intent AppTestSupport captured.
		return Robolectric.buildActivity(BarragesActivity.class, AppTestSupport.started(BarragesActivity.class)).setup().get();
	}

	static ListView allList(BarragesActivity all) {
		return ((PullToRefreshListView) all.findViewById(R.id.refresh_list_view)).getRefreshableView();
	}

	/** The barrage texts the screen lists. */
	static List<String> listed(BarragesActivity all) {
		ListView list = allList(all);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only Barrage items are kept, so other rows the adapter returns do not count toward
			// sizes or indexes.
			if (item instanceof Barrage) {
				texts.add(((Barrage) item).getContent());
			}
		}
		return texts;
	}

	@Test
	public void sentBarrageShowsForItsRange() throws Exception {
		PersonalTestSupport.signIn("barrage-writer");
		ReaderActivity reader = openStoreBook();
		openBarrages(reader);
		assertTrue(popup("contentPopup").isShowing());
		// the feed sits below the status bar, with its own top room
		assertEquals(DRUiUtility.getInstance(reader).getStatusBarHeight() + 3 * 35,
				((WindowManager.LayoutParams) popup("contentPopup").getContentView().getRootView().getLayoutParams()).y);

		part("bottomView").findViewById(R.id.barrage_bottom_send).performClick();
		// Settling lets the input popup appear before the text is typed.
		ReaderTxtTest.settle();
		assertTrue(popup("inputPopup").isShowing());
		((EditText) part("inputView").findViewById(R.id.barrage_input_edit)).setText("Salt in the wind");
		part("inputView").findViewById(R.id.barrage_input_send).performClick();
		// Sending puts the new text in one of the four slots, closes the input popup and keeps the
		// bottom bar.
		assertTrue(AppTestSupport.idleUntil(() -> shownTexts().contains("Salt in the wind")));
		assertFalse(popup("inputPopup").isShowing());
		assertTrue(popup("bottomPopup").isShowing());

		final BarragesActivity all = openAll();
		assertTrue(AppTestSupport.idleUntil(() -> listed(all).contains("Salt in the wind")));
		// The list puts newest barrages first, so the one just sent is at 0, and the retry button
		// stays hidden after a good load.
		assertEquals("Salt in the wind", listed(all).get(0));
		assertFalse(all.findViewById(R.id.btn_retry).isShown());

		View input = all.findViewById(R.id.input_layout);
		// The list screen has its own input row, hidden until its bottom bar's send button is
		// tapped and hidden again after a send.
		assertEquals(View.GONE, input.getVisibility());
		all.findViewById(R.id.bottom_view).findViewById(R.id.barrage_bottom_send).performClick();
		assertEquals(View.VISIBLE, input.getVisibility());
		((EditText) input.findViewById(R.id.barrage_input_edit)).setText("Second gust");
		input.findViewById(R.id.barrage_input_send).performClick();
		assertTrue(AppTestSupport.idleUntil(() -> "Second gust".equals(listed(all).get(0))));
		assertEquals(View.GONE, input.getVisibility());
		List<String> queued = new ArrayList<String>();
		// Text sent from the list screen also reaches the reader window's content view, whose
		// queued barrages are collected here.
		for (Barrage barrage : ((BarrageContentView) part("contentView")).getBarrages()) {
			queued.add(barrage.getContent());
		}
		assertTrue(queued.toString(), queued.contains("Second gust"));

		all.findViewById(R.id.bottom_view).findViewById(R.id.barrage_bottom_send).performClick();
		// The face button also hides the open input row.
		input.findViewById(R.id.barrage_input_face).performClick();
		assertEquals(View.GONE, input.getVisibility());
	}

	@Test
	public void sendingNeedsLogin() throws Exception {
		// With no account signed in, sending starts LoginActivity and the text never reaches a
		// slot.
		ReaderActivity reader = openStoreBook();
		openBarrages(reader);
		part("bottomView").findViewById(R.id.barrage_bottom_send).performClick();
		ReaderTxtTest.settle();
		((EditText) part("inputView").findViewById(R.id.barrage_input_edit)).setText("Anyone there?");
		part("inputView").findViewById(R.id.barrage_input_send).performClick();
		assertNotNull(AppTestSupport.started(LoginActivity.class));
		assertFalse(shownTexts().contains("Anyone there?"));
	}

	/** Turns pages until the page holds that character index of its chapter. */
	static void pageWith(ReaderActivity reader, int index) {
		// Taps at 90% of the width turn forward while the page ends before the index, at most ten
		// times; the start check then places the index on the page unless the taps ran out.
		for (int i = 0; i < 10 && ReaderTxtTest.adapter(reader).getCurrentRange().getEndIndex() < index; i++) {
			ReaderTxtTest.tap(reader, 0.9f);
		}
		assertTrue(ReaderTxtTest.adapter(reader).getCurrentRange().getStartIndex() <= index);
	}

	@Test
	public void barrageSwitchOffHidesThem() throws Exception {
		ReaderActivity reader = openStoreBook();
		pageWith(reader, 380);
		openBarrages(reader);
		// The test expects the server to hold this barrage on the page with character 380, so it
		// shows once that page is open.
		assertTrue(AppTestSupport.idleUntil(() -> shownTexts().contains("Nobody checks the margin!")));

		TextView switchView = (TextView) part("bottomView").findViewById(R.id.barrage_switch);
		// The switch starts selected; turning it off hides the content popup but keeps the bottom
		// bar.
		assertTrue(switchView.isSelected());
		switchView.performClick();
		assertFalse(switchView.isSelected());
		assertFalse(popup("contentPopup").isShowing());
		assertTrue(popup("bottomPopup").isShowing());

		// A tap in the middle of the page closes every barrage popup; after reopening, the feed
		// stays hidden, OriginalConfigManager reports it off, and a newly inflated bottom view
		// shows the switch unselected.
		ReaderTxtTest.tap(reader, 0.5f);
		assertFalse(window().isAnyShowing());
		openBarrages(reader);
		assertFalse(popup("contentPopup").isShowing());
		assertFalse(OriginalConfigManager.isSupported());
		BarrageBottomView again = (BarrageBottomView) View.inflate(reader, R.layout.barrages_bottom, null);
		assertFalse(again.findViewById(R.id.barrage_switch).isSelected());

		switchView.performClick();
		assertTrue(popup("contentPopup").isShowing());
		assertTrue(OriginalConfigManager.isSupported());
	}

	/** Barrages on the current page, sent through the app's own barrage manager. */
	static void seed(String prefix, int count) {
		// Each barrage is keyed to the current page's chapter and character range, so it belongs
		// to the page the window shows.
		DDReadApp app = DDReadApp.getInstance();
		IndexRange range = app.getPageAdapter().getCurrentRange();
		final int[] added = new int[1];
		for (int i = 0; i < count; i++) {
			Barrage barrage = new Barrage();
			barrage.setContent(prefix + " " + i);
			barrage.setMediaId(app.getBook().getMediaId());
			barrage.setChapterId(app.getPageAdapter().getCurrentChapter().getId());
			barrage.setCharacterStartIndex(range.getStartIndex());
			barrage.setCharacterEndIndex(range.getEndIndex());
			BarragePointKey pointKey = new BarragePointKey();
			pointKey.setMediaId(barrage.getMediaId());
			pointKey.setChapterId(barrage.getChapterId());
			BarrageKey key = new BarrageKey();
			key.setMediaId(barrage.getMediaId());
			key.setChapterId(barrage.getChapterId());
			key.setStartIndex(range.getStartIndex());
			key.setEndIndex(range.getEndIndex());
			// The callback counts only successful adds; waiting for each before sending the next
			// keeps their order, so higher numbers are newer.
			BarrageManager.getInstance().addBarrage(pointKey, key, barrage, (k, b, success) -> added[0] += success ? 1 : 0);
			final int expected = i + 1;
			assertTrue(AppTestSupport.idleUntil(() -> added[0] == expected));
		}
	}

	/** Scrolls the list to its end as a finger would. */
	static void scrollToEnd(ListView list) {
		// After jumping to the last row, an upward drag of five 20-pixel moves, 100 pixels in all,
		// is released two seconds after the press.
		list.setSelection(list.getCount() - 1);
		ReaderTxtTest.settle();
		long down = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, x, y - 100, 0));
		ReaderTxtTest.settle();
	}

	/** Pulls the list down from its top as a finger would. */
	static void pullDown(PullToRefreshListView view) {
		// From the first row the drag runs from y 5 down in ten 60-pixel steps to 605 and is
		// released at 600 ms.
		view.getRefreshableView().setSelection(0);
		ReaderTxtTest.settle();
		long down = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE, x, 5 + i * 60, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, x, 605, 0));
		ReaderTxtTest.settle();
	}

	@Test
	public void allBarragesArePagedAndRefreshed() throws Exception {
		PersonalTestSupport.signIn("barrage-crowd");
		ReaderActivity reader = openStoreBook();
		// 21 barrages are seeded, but the first load lists 20, Crowd 20 down to Crowd 1, newest
		// first.
		seed("Crowd", 21);
		openBarrages(reader);
		final BarragesActivity all = openAll();
		assertTrue(AppTestSupport.idleUntil(() -> listed(all).size() == 20));
		assertEquals("Crowd 20", listed(all).get(0));

		scrollToEnd(allList(all));
		// Scrolling to the end loads the rest: Crowd 0 lands at index 20, the 21st item, and no
		// text repeats across the pages.
		assertTrue(AppTestSupport.idleUntil(() -> listed(all).contains("Crowd 0")));
		assertEquals(listed(all).size(), new HashSet<String>(listed(all)).size());
		assertEquals(20, listed(all).indexOf("Crowd 0"));

		seed("Late", 1);
		// A pull-down reloads from the first page, so the list is back to 20 items with the newly
		// seeded Late 0 on top.
		pullDown((PullToRefreshListView) all.findViewById(R.id.refresh_list_view));
		assertTrue(AppTestSupport.idleUntil(() -> listed(all).size() == 20 && "Late 0".equals(listed(all).get(0))));
	}

	@Test
	public void txtBookHasNoBarrages() throws Exception {
		// For a txt book from ReaderTxtTest.makeBook the barrage button only shows a toast, and no
		// barrage window opens.
		ReaderActivity reader = ReaderTxtTest.openFromShelf(ReaderTxtTest.makeBook());
		ReaderMarkTest.bottomBar(reader).findViewById(R.id.dic_spacing).performClick();
		assertEquals(reader.getString(R.string.txt_book_not_support_barrage), ShadowToast.getTextOfLatestToast());
		assertFalse(BarrageWindow.getInstance().isAnyShowing());
	}
}
