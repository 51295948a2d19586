/*
 * Drives a local txt book, opened from the shelf, through the reader. It covers opening, paging by
 * tap and volume key across chapters, the progress bar and directory, and keeping the place on
 * leaving. It also covers font size, themes, night mode, brightness, the more-settings screen and
 * the end of the book. The file holds the helpers the other reader tests share: makeBook writes
 * the three-chapter file, and openFromShelf and tapOnShelf go from the first run through import
 * and a shelf tap to a loaded reader host kept in the static host. tap and settle feed touches and
 * let the main looper run, while adapter and currentText read page state from the DDReadApp
 * singleton.
 */
package com.dangdang.original.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.OriginalMainActivity;
import com.dangdang.original.R;
import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.common.manager.FirstGuideManager.FirstGuideTag;
import com.dangdang.original.common.manager.FirstGuideManager;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.reader.activity.DirectoryMarkNoteActivity;
import com.dangdang.original.reader.activity.MoreReadSettingsActivity;
import com.dangdang.original.reader.activity.ReadMainActivity;
import com.dangdang.original.reader.activity.ReaderActivity;
import com.dangdang.original.reader.adapter.IPageAdapter;
import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.original.reader.domain.IndexRange;
import com.dangdang.original.reader.view.impl.EndPageView;
import com.dangdang.original.reader.view.toolbar.ReaderToolbar;
import com.dangdang.original.shelf.TxtCommonParam;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.zframework.utils.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** A local txt book opened from the shelf. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTxtTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	/** A txt with three chapters; chapter 1 runs over several pages. */
	static File makeBook() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int c = 1; c <= 3; c++) {
			// The chapter heading is the character 第, then the c-th character of 一二三, then 章 Part
			// c; for example, c = 2 gives 第二章 Part 2, which the paging tests look for.
			text.append("第").append("一二三".charAt(c - 1)).append("章 Part ").append(c).append('\n');
			// Chapter 1 gets 60 lines so that it spans several pages, while chapters 2 and 3 get 5
			// lines each.
			int lines = c == 1 ? 60 : 5;
			for (int i = 1; i <= lines; i++) {
				text.append("Part ").append(c).append(" line ").append(i).append(" of the lantern road.\n");
			}
		}
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lantern.txt");
		// The file is written as UTF-8 into the app's files dir under a fixed name, replacing any
		// earlier copy.
		Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
		return file;
	}

	/** The reader's host screen, as the system started it. */
	static ActivityController<ReadMainActivity> host;

	/**
	 * Main screen from the last openFromShelf; later steps reopen books through its shelf and look
	 * up shelf entries with it.
	 */
	static OriginalMainActivity main;

	/** Puts the file on the shelf as the import does, then taps it there. */
	static ReaderActivity openFromShelf(File txt) {
		main = AppTestSupport.firstRun(R.id.male);
		seenGuides();
		// The book is added with TxtCommonParam's addBook, and the shelf tab is then opened so its
		// grid lists the new book.
		new TxtCommonParam(main, ShelfBookService.getInstance(main)).addBook(txt.getAbsolutePath());
		main.findViewById(R.id.tab_book_shelf).performClick();
		AppTestSupport.idleUntil(() -> true);
		return tapOnShelf(main, txt.getAbsolutePath());
	}

	/** Taps the shelf's book kept at that path. */
	static ReaderActivity tapOnShelf(OriginalMainActivity main, String bookDir) {
		Activity shelf = main.getLocalActivityManager().getCurrentActivity();
		GridView grid = AppTestSupport.find(shelf.getWindow().getDecorView(), GridView.class);
		ListAdapter adapter = grid.getAdapter();
		// Non-book items are skipped, a later match replaces an earlier one, and if nothing
		// matches position stays -1 and the assert fails.
		int position = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof ShelfBook && bookDir.equals(((ShelfBook) item).getBookDir())) {
				position = i;
			}
		}
		assertTrue(position >= 0);
		grid.performItemClick(null, position, position);
		// The shelf tap only issues the intent, so the host is built from it and set up here, as
		// the system would start it.
		Intent intent = AppTestSupport.started(ReadMainActivity.class);
		host = Robolectric.buildActivity(ReadMainActivity.class, intent).setup();
		final ReaderActivity reader = (ReaderActivity) host.get().getLocalActivityManager().getCurrentActivity();
		// The helper returns only once the page adapter has a current range, that is once the
		// first page is laid out.
		assertTrue(AppTestSupport.idleUntil(() -> adapter(reader) != null && adapter(reader).getCurrentRange() != null));
		return reader;
	}

	/** Back leaves the reader; its host goes as the system ends a finished screen. */
	static void leave() {
		host.get().onBackPressed();
		assertTrue(host.get().isFinishing());
		// The host is paused, stopped and destroyed after finishing, so a later shelf tap starts a
		// fresh reader.
		host.pause().stop().destroy();
		AppTestSupport.idleUntil(() -> true);
	}

	/** The first-time guides (popups that take the next key or tap) were seen before. */
	static void seenGuides() {
		for (FirstGuideTag tag : FirstGuideTag.values()) {
			// Every guide whose name starts with IS_FIRST_ is marked shown, except IS_FIRST_RUN,
			// which is left as it is.
			if (tag.name().startsWith("IS_FIRST_") && tag != FirstGuideTag.IS_FIRST_RUN) {
				FirstGuideManager.getInstance().markGuideShown(tag);
			}
		}
	}

	static IPageAdapter adapter(ReaderActivity reader) {
		// The reader argument is not used; the adapter comes from the DDReadApp singleton, so it
		// belongs to whichever reader opened last.
		return DDReadApp.getInstance().getPageAdapter();
	}

	static String currentText(ReaderActivity reader) {
		IPageAdapter adapter = adapter(reader);
		IndexRange range = adapter.getCurrentRange();
		// The page text is read from the book manager between the current range's start and end
		// indexes in the current chapter.
		return DDReadApp.getInstance().getBookManager().getPageText(adapter.getCurrentChapter(),
				range.getStartIndex(), range.getEndIndex());
	}

	@Test
	public void opensAtFirstChapterText() throws Exception {
		ReaderActivity reader = openFromShelf(makeBook());
		BaseChapter chapter = adapter(reader).getCurrentChapter();
		// Chapter indexes start at 0, so index 0 is the first of the three chapters written by
		// makeBook.
		assertEquals(0, chapter.getIndex());
		assertEquals(3, DDReadApp.getInstance().getBook().getChapters().size());
		assertTrue(currentText(reader), currentText(reader).contains("Part 1 line 1 of"));
	}

	/** A tap at that share of the reader's width, half way down, as the window would deliver it. */
	static void tap(ReaderActivity reader, float share) {
		View layout = (View) DDReadApp.getInstance().getReadLayout();
		int[] at = new int[2];
		layout.getLocationInWindow(at);
		// The point is in window coordinates: the layout's window position plus share times its
		// width, at half its height.
		float x = at[0] + layout.getWidth() * share;
		float y = at[1] + layout.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		reader.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// DOWN and UP are 50 ms apart at the same point, which the reader takes as a tap; settle
		// then lets any page turn finish.
		reader.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(); }

	/**
	 * Lets a page turn's slide run to its end, and the reader's background tasks (chapter loads,
	 * page drawing) answer meanwhile.
	 */
	static void settle() {
		// Ten rounds of 100 ms on the main looper advance simulated time by one second, while the
		// 30 ms real sleeps give background threads time to post their results. An interrupt is
		// not swallowed: the thread's interrupt flag is set again.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Test
	public void tapsAndVolumeKeysTurnPagesIntoNextChapter() throws Exception {
		ReaderActivity reader = openFromShelf(makeBook());
		String first = currentText(reader);
		tap(reader, 0.9f);
		// Read on the adapter, getPageCount here is the number of the current page in its chapter:
		// 1 on opening and 2 after one turn. It is not the chapter's page total.
		assertEquals(2, adapter(reader).getPageCount());
		String second = currentText(reader);
		assertTrue(second, second.contains("Part 1 line") && !second.equals(first));
		tap(reader, 0.1f);
		assertEquals(first, currentText(reader));
		assertEquals(1, adapter(reader).getPageCount());

		int pages = adapter(reader).getCurrentChapter().getPageCount();
		// After the turn back the reader is on page 1, so pages - 1 volume-down presses reach the
		// chapter's last page, page number pages.
		for (int i = 1; i < pages; i++) {
reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
			settle(); }
		assertEquals(pages, adapter(reader).getPageCount());
		// A tap past chapter 1's last page opens chapter index 1 on its first page.
		tap(reader, 0.9f);
		assertEquals(1, adapter(reader).getCurrentChapter().getIndex());
		assertEquals(1, adapter(reader).getPageCount());
		assertTrue(currentText(reader).startsWith("第二章 Part 2"));

		// With volume-key paging turned off, volume up must leave the reader in chapter index 1
		// instead of turning back into chapter 1.
		ReadConfig.getInstance().setVolumeKeyPaging(false);
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		settle();
		assertEquals(1, adapter(reader).getCurrentChapter().getIndex());
	}

	/** The reader's toolbar (its popups), opened by a tap in the middle of the page. */
	static ReaderToolbar openToolbar(ReaderActivity reader) {
		tap(reader, 0.5f);
		ReaderToolbar toolbar = ReflectionHelpers.getField(reader, "toolbar");
		assertTrue(toolbar.isToolbarShowing());
		return toolbar;
	}

	/** A finger that goes down on the seek bar's thumb and moves to that share of its width. */
	static float dragTo(SeekBar bar, float share) {
		long now = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		// The thumb's x is the left padding plus the track width times progress over max. For
		// example, with width 200, padding 10 on each side and progress 1 of max 2: 10 + 180 * 0.5
		// = 100.
		float from = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
				* bar.getProgress() / (float) bar.getMax();
		float to = bar.getWidth() * share;
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
		// The finger moves without lifting, so the caller can inspect state mid-drag, such as the
		// preview, and lift it later with release.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, to, y, 0));
		AppTestSupport.idleUntil(() -> true);
		return to;
	}

	static void release(SeekBar bar, float x) {
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		settle();
	}

	@Test
	public void progressBarAndDirectoryOpenChosenChapter() throws Exception {
		final ReaderActivity reader = openFromShelf(makeBook());
		ReaderToolbar toolbar = openToolbar(reader);
		PopupWindow bottom = ReflectionHelpers.getField(toolbar, "bottomWindow");
		SeekBar bar = (SeekBar) bottom.getContentView().findViewById(R.id.toolbar_progress);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// A max of 2 gives the three chapters positions 0 to 2, so a drag to 0.99 of the width
		// picks the last one.
		assertEquals(2, bar.getMax());
		float x = dragTo(bar, 0.99f);
		PopupWindow preview = ReflectionHelpers.getField(toolbar, "dirPreviewWindow");
		// The chapter preview shows during the drag, before release, with the heading of chapter
		// 3.
		assertTrue(preview.isShowing());
		assertTrue(AppTestSupport.texts(preview.getContentView()).toString(),
				AppTestSupport.texts(preview.getContentView()).contains("第三章 Part 3"));
		release(bar, x);
		assertTrue(AppTestSupport.idleUntil(() -> adapter(reader).getCurrentChapter().getIndex() == 2));
		assertTrue(currentText(reader).startsWith("第三章 Part 3"));

		openToolbar(reader);
		PopupWindow top = ReflectionHelpers.getField(toolbar, "topWindow");
		top.getContentView().findViewById(R.id.reader_toolbar_top_note).performClick();
		Intent request = AppTestSupport.started(DirectoryMarkNoteActivity.class);
		// The top toolbar's note button starts the directory screen, whose list shows one row per
		// chapter, 3 in all.
		final Activity dmn = Robolectric.buildActivity(DirectoryMarkNoteActivity.class, request).setup().get();
		assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.find(dmn.getWindow().getDecorView(), ListView.class) != null
				&& AppTestSupport.find(dmn.getWindow().getDecorView(), ListView.class).getCount() == 3));
		ListView list = AppTestSupport.find(dmn.getWindow().getDecorView(), ListView.class);
		list.performItemClick(null, 1, 1);
		assertTrue(dmn.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dmn).getResultCode());
		// The directory was built apart from the reader, so its OK result is handed to the reader
		// by hand, and the reader then opens chapter index 1 from row 1.
		shadowOf(reader).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(AppTestSupport.idleUntil(() -> adapter(reader).getCurrentChapter().getIndex() == 1));
		assertTrue(currentText(reader).startsWith("第二章 Part 2"));
	}

	@Test
	public void leavingKeepsThePlaceOnTheShelf() throws Exception {
		File txt = makeBook();
		ReaderActivity reader = openFromShelf(txt);
		tap(reader, 0.9f);
		tap(reader, 0.9f);
		// Two turns put the reader on page 3 of chapter 1, the place that leaving must keep.
		assertEquals(3, adapter(reader).getPageCount());
		String third = currentText(reader);
		leave();
		// The shelf keys a txt book by DDFileManager's file id prefix for its path plus the MD5 of
		// that path.
		ShelfBook kept = ShelfBookService.getInstance(main).getShelfBook(DDFileManager.getFileIdPrefix(
				txt.getAbsolutePath()) + MD5Util.getMD5(txt.getAbsolutePath()));
		assertTrue(kept.getReadProgress(), kept.getReadProgress() != null);

		reader = tapOnShelf(main, txt.getAbsolutePath());
		assertEquals(0, adapter(reader).getCurrentChapter().getIndex());
		assertEquals(3, adapter(reader).getPageCount());
		// Reopening from the shelf brings back chapter 0, page 3, with the same text as before
		// leaving.
		assertEquals(third, currentText(reader));
	}

	/** The detail settings, opened from the toolbar's more-settings button. */
	static View openDetailSettings(ReaderActivity reader) {
		ReaderToolbar toolbar = openToolbar(reader);
		PopupWindow bottom = ReflectionHelpers.getField(toolbar, "bottomWindow");
		// The more_settings button in the bottom popup opens the detail settings popup, which must
		// be showing.
		bottom.getContentView().findViewById(R.id.more_settings).performClick();
		PopupWindow detail = ReflectionHelpers.getField(toolbar, "detailSettingWindow");
		assertTrue(detail.isShowing());
		return detail.getContentView();
	}

	@Test
	public void largerFontLaysPagesOutAgain() throws Exception {
		final ReaderActivity reader = openFromShelf(makeBook());
		final BaseChapter first = adapter(reader).getCurrentChapter();
		final int pages = first.getPageCount();
		int size = ReadConfig.getInstance().getFontSize();
		View detail = openDetailSettings(reader);
		detail.findViewById(R.id.increase_font_size).performClick();
		// Each increase click raises the font size by 2, so two clicks should re-lay chapter 1
		// into more pages.
		assertEquals(size + 2, ReadConfig.getInstance().getFontSize());
		detail.findViewById(R.id.increase_font_size).performClick();
		// Re-layout finishes in the background, so the test waits for a larger page count instead
		// of checking at once.
		assertTrue(AppTestSupport.idleUntil(() -> first.getPageCount() > pages));
		assertTrue(currentText(reader).startsWith("第一章 Part 1"));
		detail.findViewById(R.id.decrease_font_size).performClick();
		detail.findViewById(R.id.decrease_font_size).performClick();
		assertEquals(size, ReadConfig.getInstance().getFontSize());
		// Two decreases restore the original size, and the chapter lays out into its original page
		// count again.
		assertTrue(AppTestSupport.idleUntil(() -> first.getPageCount() == pages));
	}

	@Test
	public void themesNightModeBrightnessAndMoreSettings() throws Exception {
		final ReaderActivity reader = openFromShelf(makeBook());
		final View layout = (View) DDReadApp.getInstance().getReadLayout();
		View detail = openDetailSettings(reader);
		detail.findViewById(R.id.theme2).performClick();
		// The second theme paints the read layout with BACKGROUND_COLORS[2] and marks its own
		// button selected.
		assertEquals(ReadConfig.BACKGROUND_COLORS[2].intValue(), ((ColorDrawable) layout.getBackground()).getColor());
		assertTrue(detail.findViewById(R.id.theme2).isSelected());

		SeekBar light = (SeekBar) detail.findViewById(R.id.adjust_light_seekbar);
		release(light, dragTo(light, 0.5f));
		float brightness = host.get().getWindow().getAttributes().screenBrightness;
		// Window brightness is the bar's progress over 100 plus 0.05; for example, progress 50
		// gives 0.55. Moving the bar also turns off the system-brightness setting.
		assertEquals(light.getProgress() / 100f + 0.05f, brightness, 0.001f);
		assertFalse(ReadConfig.getInstance().isSystemLight());
		// The middle tap closes the toolbar, so openToolbar below reopens it instead of closing
		// it.
		tap(reader, 0.5f);

		ReaderToolbar toolbar = openToolbar(reader);
		PopupWindow bottom = ReflectionHelpers.getField(toolbar, "bottomWindow");
		bottom.getContentView().findViewById(R.id.night_mode).performClick();
		assertTrue(ReadConfig.getInstance().isNightMode());
		// Night mode switches the window to the night brightness and the layout to the configured
		// background color, which differs from theme 2's.
		assertEquals(ReadConfig.getInstance().getNightBrightness(),
				host.get().getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(ReadConfig.getInstance().getBackgroundColor(), ((ColorDrawable) layout.getBackground()).getColor());
		assertFalse(ReadConfig.BACKGROUND_COLORS[2].intValue() == ReadConfig.getInstance().getBackgroundColor());
		bottom.getContentView().findViewById(R.id.day_mode).performClick();
		// Day mode brings back theme 2's background color.
		assertEquals(ReadConfig.BACKGROUND_COLORS[2].intValue(), ((ColorDrawable) layout.getBackground()).getColor());
		tap(reader, 0.5f);

		detail = openDetailSettings(reader);
		detail.findViewById(R.id.text_more_settings).performClick();
		Intent request = AppTestSupport.started(MoreReadSettingsActivity.class);
		Activity more = Robolectric.buildActivity(MoreReadSettingsActivity.class, request).setup().get();
		((CheckBox) more.findViewById(R.id.read_more_settings_vol_key)).performClick();
		more.findViewById(R.id.read_more_settings_pageturn_single).performClick();
		more.findViewById(R.id.read_more_settings_sleep_btn4).performClick();
		((CheckBox) more.findViewById(R.id.read_more_settings_deep_night)).performClick();
		assertFalse(ReadConfig.getInstance().isVolumeKeyPaging());
		// The single-page-turn option sets a vertical page-turn mode, which the tap below relies
		// on.
		assertTrue(ReadConfig.PageTurnMode.isVertical(ReadConfig.getInstance().getPageTurnMode()));
		assertEquals(-1, ReadConfig.getInstance().getScreenOffTime());
		assertTrue(ReadConfig.getInstance().isNightUseDayBrightness());
		more.finish();
		// The settings screen's result is handed to the reader by hand, as it was built apart from
		// the reader.
		shadowOf(reader).receiveResult(request, shadowOf(more).getResultCode(), null);
		AppTestSupport.idleUntil(() -> true);

		int page = adapter(reader).getPageCount();
		View view = (View) DDReadApp.getInstance().getReadLayout();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		float x = at[0] + view.getWidth() / 2f;
		// The tap is centred across the page but 90 percent of the way down, which in the vertical
		// mode turns one page forward.
		float y = at[1] + view.getHeight() * 0.9f;
		reader.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		reader.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
		assertEquals(page + 1, adapter(reader).getPageCount());
	}

	@Test
	public void lastPageHasTheEndPageAfterIt() throws Exception {
		final ReaderActivity reader = openFromShelf(makeBook());
		// Setting the progress to 2 jumps straight to chapter index 2, the last chapter, as
		// releasing the progress bar there would.
		reader.onProgressChanged(2);
		assertTrue(AppTestSupport.idleUntil(() -> adapter(reader).getCurrentChapter().getIndex() == 2));
		settle();
		// On the book's last chapter the adapter is locked and the read layout holds an end page
		// view.
		assertTrue(adapter(reader).isLocked());
		View layout = (View) DDReadApp.getInstance().getReadLayout();
		assertTrue(AppTestSupport.find(layout, EndPageView.class) != null);
		// A forward tap stays in chapter index 2 and shows the end-of-book toast instead of
		// turning the page.
		tap(reader, 0.9f);
		assertEquals(2, adapter(reader).getCurrentChapter().getIndex());
		assertEquals(reader.getString(R.string.reach_end_of_book_hint), ShadowToast.getTextOfLatestToast());
	}
}
