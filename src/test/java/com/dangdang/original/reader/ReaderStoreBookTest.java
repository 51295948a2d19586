/*
 * Reads store books in the reader, opened from the store tab's detail page or its catalogue, with
 * the StoreServer from AppTestSupport.server answering. Free chapters page into the next, and paid
 * chapters bring up buy dialogs that change with the balance. A chapter needing login sends the
 * reader to login and back, and a book with nothing readable closes the reader. Leaving a book
 * that is not on the shelf offers to add it, and following from the toolbar or the end page
 * reaches the server. startedReader stores the reader's host controller in the static host, which
 * tests use to press back and to see the host finish.
 */
package com.dangdang.original.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.OriginalMainActivity;
import com.dangdang.original.R;
import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.common.util.BookFileUtil;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.personal.activity.PersonalRechargeActivity;
import com.dangdang.original.reader.activity.ReadMainActivity;
import com.dangdang.original.reader.activity.ReaderActivity;
import com.dangdang.original.reader.adapter.IPageAdapter;
import com.dangdang.original.reader.dialog.Add2ShelfDialog;
import com.dangdang.original.reader.dialog.BuyChapterDialog;
import com.dangdang.original.reader.dialog.BuyMonthDialog;
import com.dangdang.original.reader.service.ChapterLoadService;
import com.dangdang.original.reader.view.impl.EndPageView;
import com.dangdang.original.reader.view.toolbar.ReaderToolbar;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.original.store.activity.StoreActivity;
import com.dangdang.original.store.activity.StoreBookDetailActivity;
import com.dangdang.original.store.activity.StoreBookDirectoryActivity;
import com.example.storeserver.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** A store book read chapter by chapter. */
@RunWith(RobolectricTestRunner.class)
public class ReaderStoreBookTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
		// The chapter load service is bound by hand for every test, since Robolectric connects a
		// bind with no binder.
		connectChapterLoadService();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	/**
	 * The system's part of the app's bind to its own chapter service (Robolectric connects a bind
	 * with no binder): the connection the app bound gets the service's binder.
	 */
	static void connectChapterLoadService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("BindChapterLoadService").setPackage(app.getPackageName());
		// The service is built with the same action and package the app binds with, and the binder
		// its onBind returns is the one handed on.
		IBinder binder = Robolectric.buildService(ChapterLoadService.class, bind).create().get().onBind(bind);
		AppTestSupport.idleUntil(() -> true);
		// Every connection Robolectric recorded as bound is given that binder, as if the system
		// had answered the app's bind.
		for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
			connection.onServiceConnected(new ComponentName(app, ChapterLoadService.class), binder);
		}
	}

	/**
	 * Controller of the reader host that startedReader built last; each call replaces it, and
	 * tests call back and isFinishing on it.
	 */
	static ActivityController<ReadMainActivity> host;

	/** The book's detail page, opened from the store tab. */
	static StoreBookDetailActivity detail(StoreActivity store, String saleId, String title) {
		AppTestSupport.nextClick();
		// The store page asks for the detail by sale id; the detail screen is then built from the
		// intent it started.
		AppTestSupport.storePage(store).showBookDetail(saleId);
		final StoreBookDetailActivity detail = Robolectric.buildActivity(StoreBookDetailActivity.class,
				AppTestSupport.started(StoreBookDetailActivity.class)).setup().get();
		// The wait ends once the detail shows the title, that is once the book's details have
		// arrived from the server.
		assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.texts(detail.getWindow().getDecorView()).contains(title)));
		AppTestSupport.nextClick();
		return detail;
	}

	/** The reader the app started last, as the system starts it. */
	static ReaderActivity startedReader() {
		host = Robolectric.buildActivity(ReadMainActivity.class, AppTestSupport.started(ReadMainActivity.class)).setup();
		// ReadMainActivity hosts the reader as its current local activity, which is the screen the
		// tests drive.
		return (ReaderActivity) host.get().getLocalActivityManager().getCurrentActivity();
	}

	/** The store tab after the first run, the reader's guides seen. */
	static StoreActivity store() {
		StoreActivity store = AppTestSupport.openStore();
		// The first-time guides are marked seen, so none of them takes the next tap or key in the
		// store or the reader.
		ReaderTxtTest.seenGuides();
		return store;
	}

	/** The detail page's read button. */
	static ReaderActivity readFromDetail(String saleId, String title) {
		detail(store(), saleId, title).findViewById(R.id.read_bt).performClick();
		return startedReader();
	}

	/** A chapter chosen in the book's catalogue, opened from its detail page. */
	static ReaderActivity readFromCatalogue(StoreActivity store, String saleId, String title, String chapter) {
		detail(store, saleId, title).findViewById(R.id.catalog_btn).performClick();
		StoreBookDirectoryActivity catalogue = Robolectric.buildActivity(StoreBookDirectoryActivity.class,
				AppTestSupport.started(StoreBookDirectoryActivity.class)).setup().get();
		final ListView list = (ListView) catalogue.findViewById(R.id.book_directory_listview);
		// The catalogue rows arrive from the server, so the helper waits for a non-empty adapter
		// before searching.
		assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		// Every row whose texts contain the chapter name is clicked; the loop does not stop at the
		// first match.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (AppTestSupport.texts(row).contains(chapter)) {
				list.performItemClick(row, i, i);
			}
		}
		return startedReader();
	}

	static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog only counts while it is showing, so a dialog already dismissed reads
		// as null.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void freeBookOpensAtFirstChapterAndPagesIntoTheNext() {
		final ReaderActivity reader = readFromDetail("2002", "Iron Harbor");
		// The reader loads chapters in the background, so the test waits for a laid-out page
		// before reading the chapter id. Chapter ids here are the book id 1002 followed by the
		// chapter number, such as 100201 for chapter 1.
		assertTrue(AppTestSupport.idleUntil(() -> ReaderTxtTest.adapter(reader) != null
				&& ReaderTxtTest.adapter(reader).getCurrentRange() != null));
		assertEquals("100201", ReaderTxtTest.adapter(reader).getCurrentChapter().getId());
		String text = ReaderTxtTest.currentText(reader);
		assertTrue(text, text.startsWith("Chapter 1 Container 7"));
		int pages = ReaderTxtTest.adapter(reader).getCurrentChapter().getPageCount();
		// One forward tap per page of chapter 1, starting on its first page, passes its last page
		// and lands on chapter 2.
		for (int i = 0; i < pages; i++) {
			ReaderTxtTest.tap(reader, 0.9f);
		}
		assertEquals("100202", ReaderTxtTest.adapter(reader).getCurrentChapter().getId());
		assertTrue(ReaderTxtTest.currentText(reader).startsWith("Chapter 2 The Ledger"));
	}

	@Test
	public void paidChapterOffersBuyDialogsAndBillingStaysInForce() throws Exception {
		StoreActivity store = store();
		// The buyer is signed in with no balance granted, so the chapter dialog shows the
		// not-enough message and hides the pay row.
		PersonalTestSupport.signIn("reader-buyer");
		final ReaderActivity reader = readFromCatalogue(store, "2002", "Iron Harbor", "Chapter 3 Fog Shift");
		assertTrue(AppTestSupport.idleUntil(() -> shownDialog() instanceof BuyChapterDialog));
		Dialog chapterDialog = shownDialog();
		List<String> texts = AppTestSupport.texts(chapterDialog.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Chapter 3 Fog Shift",
				"Your balance is not enough", "Recharge", "Buy a monthly pass", "Close")));
		assertEquals(View.VISIBLE, chapterDialog.findViewById(R.id.buy_chapter_dialog_not_enough).getVisibility());
		assertEquals(View.GONE, chapterDialog.findViewById(R.id.buy_chapter_dialog_pay).getVisibility());
		chapterDialog.findViewById(R.id.dialog_buy_chapter_recharge).performClick();
		assertNotNull(AppTestSupport.started(PersonalRechargeActivity.class));

		// Choosing the monthly pass closes the chapter dialog and shows the month dialog in its
		// place as the latest dialog.
		chapterDialog.findViewById(R.id.dialog_buy_chapter_buy_month).performClick();
		assertFalse(chapterDialog.isShowing());
		final Dialog monthDialog = shownDialog();
		assertTrue(monthDialog instanceof BuyMonthDialog);
		// The month dialog shows its not-enough message only after loading, so the test waits for
		// it instead of checking at once.
		assertTrue(AppTestSupport.idleUntil(() -> monthDialog.findViewById(R.id.dialog_buy_month_not_enough).getVisibility() == View.VISIBLE));
		monthDialog.findViewById(R.id.dialog_buy_month_buy_month).performClick();
		assertNotNull(AppTestSupport.started(PersonalRechargeActivity.class));

		monthDialog.findViewById(R.id.dialog_buy_month_close).performClick();
		// Closing the month dialog ends the reader host, and the paid chapter 100203 was never
		// cached.
		assertTrue(AppTestSupport.idleUntil(() -> host.get().isFinishing()));
		assertFalse(BookFileUtil.isChapterCached("1002", "100203"));
	}

	@Test
	public void grantedBalanceBuysTheChapterWhichThenOpens() throws Exception {
		StoreActivity store = store();
		PersonalTestSupport.signIn("reader-payer");
		StoreServer server = AppTestSupport.server();
		// The balance is granted on the server to the customer id that reader-payer signs in as,
		// so the chapter dialog shows the pay row this time.
		server.grantBalance(server.custIdOf(server.signIn("reader-payer")), 20, 0);
		final ReaderActivity reader = readFromCatalogue(store, "2002", "Iron Harbor", "Chapter 3 Fog Shift");
		assertTrue(AppTestSupport.idleUntil(() -> shownDialog() instanceof BuyChapterDialog));
		Dialog dialog = shownDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.buy_chapter_dialog_pay).getVisibility());
		assertTrue(AppTestSupport.texts(dialog.getWindow().getDecorView()).containsAll(
				Arrays.asList("Buy this chapter", "Buy the next chapters automatically")));
		// this chapter only: with auto-buy on, the next chapter would be bought along
		dialog.findViewById(R.id.dialog_buy_chapter_auto_buy).performClick();
		dialog.findViewById(R.id.dialog_buy_chapter_buy_chapter).performClick();
		assertTrue(AppTestSupport.idleUntil(() -> ReaderTxtTest.adapter(reader).getCurrentChapter() != null
				&& ReaderTxtTest.adapter(reader).getCurrentRange() != null));
		assertEquals("100203", ReaderTxtTest.adapter(reader).getCurrentChapter().getId());
		assertTrue(ReaderTxtTest.currentText(reader).startsWith("Chapter 3 Fog Shift"));
	}

	@Test
	public void bookWithNothingReadableGetsNoKey() throws Exception {
		StoreActivity store = store();
		PersonalTestSupport.signIn("reader-nokey");
		detail(store, "2003", "Stars Over the Salt Flats").findViewById(R.id.read_bt).performClick();
		startedReader();
		assertTrue(AppTestSupport.idleUntil(() -> host.get().isFinishing()));
		assertEquals(null, ShelfBookService.getInstance(store).getShelfBook("1003"));
	}

	@Test
	public void loginGatedChapterOpensLoginThenReaderRestartsThere() throws Exception {
		StoreActivity store = store();
		StoreServer server = AppTestSupport.server();
		// The purchase is granted on the server, but the app itself is not signed in, so opening
		// the chapter asks for login first.
		server.grantPurchase(server.custIdOf(server.signIn("reader-login")), "1002", "100203");
		final ReaderActivity reader = readFromCatalogue(store, "2002", "Iron Harbor", "Chapter 3 Fog Shift");
		final Intent[] asked = new Intent[1];
		// The lambda stores the login intent in asked[0] when it finds one, so the screen can be
		// built from it after the wait.
		assertTrue(AppTestSupport.idleUntil(() -> (asked[0] = AppTestSupport.started(LoginActivity.class)) != null));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked[0]).setup().get();
		assertTrue(PersonalTestSupport.signInOn(login, "reader-login"));
		// After signing in on that login screen, the reader opens the bought chapter 3 without
		// being started again.
		assertTrue(AppTestSupport.idleUntil(() -> ReaderTxtTest.adapter(reader).getCurrentChapter() != null
				&& ReaderTxtTest.adapter(reader).getCurrentRange() != null));
		assertEquals("100203", ReaderTxtTest.adapter(reader).getCurrentChapter().getId());
		assertTrue(ReaderTxtTest.currentText(reader).startsWith("Chapter 3 Fog Shift"));
	}

	@Test
	public void backOnABookNotOnTheShelfOffersToAddIt() {
		StoreActivity store = store();
		detail(store, "2002", "Iron Harbor").findViewById(R.id.read_bt).performClick();
		final ReaderActivity reader = startedReader();
		assertTrue(AppTestSupport.idleUntil(() -> ReaderTxtTest.adapter(reader).getCurrentRange() != null));
		// One page turn before back, so the progress kept on the shelf records a place past the
		// opening page.
		ReaderTxtTest.tap(reader, 0.9f);
		host.get().onBackPressed();
		Dialog add = shownDialog();
		assertTrue(add instanceof Add2ShelfDialog);
		assertTrue(AppTestSupport.texts(add.getWindow().getDecorView()).containsAll(
				Arrays.asList("Add to shelf", "Exit without adding")));
		// The ok button adds the book to the shelf and ends the reader, and the shelf entry then
		// carries the title, a book key and a progress that names chapter 100201.
		add.findViewById(R.id.dialog_exit_read_ok_btn).performClick();
		assertTrue(host.get().isFinishing());
		ShelfBook book = ShelfBookService.getInstance(reader).getShelfBook("1002");
		assertEquals("Iron Harbor", book.getTitle());
		assertNotNull(book.getBookKey());
		assertTrue(book.getReadProgress(), book.getReadProgress().contains("100201"));

		// from the shelf, with the key it keeps, at the place it keeps
		OriginalMainActivity main = (OriginalMainActivity) store.getParent();
		main.findViewById(R.id.tab_book_shelf).performClick();
		AppTestSupport.idleUntil(() -> true);
		// Reopening from the shelf starts at the kept place: chapter 100201 on its second page.
		final ReaderActivity again = ReaderTxtTest.tapOnShelf(main, book.getBookDir());
		assertEquals("100201", ReaderTxtTest.adapter(again).getCurrentChapter().getId());
		assertEquals(2, ReaderTxtTest.adapter(again).getPageCount());

		// the preset book, its chapters listed in a whole-book chapterlist.json
		ReaderTxtTest.leave();
		// The reader is left first, and then the preset shelf book 1001 is opened and must show
		// its first chapter's text.
		final ReaderActivity preset = ReaderTxtTest.tapOnShelf(main, ShelfBookService.getInstance(main).getShelfBook("1001").getBookDir());
		assertTrue(ReaderTxtTest.currentText(preset).startsWith("Chapter 1 The Last Lantern"));
	}

	@Test
	public void toolbarFollowFollowsTheBookThroughTheShelf() throws Exception {
		StoreActivity store = store();
		PersonalTestSupport.signIn("reader-follower");
		StoreServer server = AppTestSupport.server();
		String custId = server.custIdOf(server.signIn("reader-follower"));
		final ReaderActivity reader = readFromCatalogue(store, "2002", "Iron Harbor", "Chapter 2 The Ledger");
		assertTrue(AppTestSupport.idleUntil(() -> ReaderTxtTest.adapter(reader).getCurrentRange() != null));
		assertEquals("100202", ReaderTxtTest.adapter(reader).getCurrentChapter().getId());
		ReaderToolbar toolbar = ReaderTxtTest.openToolbar(reader);
		// topWindow is the toolbar's private popup holding the follow button, so it is read by
		// reflection.
		PopupWindow top = ReflectionHelpers.getField(toolbar, "topWindow");
		top.getContentView().findViewById(R.id.reader_toolbar_top_follow).performClick();
		host.get().onBackPressed();
		assertTrue(host.get().isFinishing());
		// Back ends the host, and by then the shelf entry is marked followed; the server's follow
		// list may update later, so the test waits for it.
		assertTrue(ShelfBookService.getInstance(reader).getShelfBook("1002").isFollow());
		assertTrue(AppTestSupport.idleUntil(() -> server.followsOf(custId).contains("1002")));
	}

	@Test
	public void endPageFollowsTheBook() throws Exception {
		StoreActivity store = store();
		PersonalTestSupport.signIn("reader-finisher");
		StoreServer server = AppTestSupport.server();
		String custId = server.custIdOf(server.signIn("reader-finisher"));
		// The purchase is granted with no chapter given, and the test then opens chapter 5
		// directly from the catalogue.
		server.grantPurchase(custId, "1002", null);
		final ReaderActivity reader = readFromCatalogue(store, "2002", "Iron Harbor", "Chapter 5 Low Tide");
		assertTrue(AppTestSupport.idleUntil(() -> ReaderTxtTest.adapter(reader).getCurrentRange() != null));
		assertEquals("100205", ReaderTxtTest.adapter(reader).getCurrentChapter().getId());
		int pages = ReaderTxtTest.adapter(reader).getCurrentChapter().getPageCount();
		// The reader opens on the chapter's first page, so pages - 1 forward taps reach its last
		// page, the book's end page.
		for (int i = 1; i < pages; i++) {
			ReaderTxtTest.tap(reader, 0.9f);
		}
		assertTrue(ReaderTxtTest.adapter(reader).isReadEndPage(IPageAdapter.DPageIndex.Current));
		// The end page's follow box is found in the read layout by type, and clicking it must mark
		// the book followed on the shelf and on the server.
		EndPageView end = AppTestSupport.find((View) DDReadApp.getInstance().getReadLayout(), EndPageView.class);
		((CheckBox) end.findViewById(R.id.follow)).performClick();
		host.get().onBackPressed();
		assertTrue(host.get().isFinishing());
		assertTrue(ShelfBookService.getInstance(reader).getShelfBook("1002").isFollow());
		assertTrue(AppTestSupport.idleUntil(() -> server.followsOf(custId).contains("1002")));
	}
}
