/*
 * Drives a book's detail screen against the test server under Robolectric. Each test opens the
 * detail for a sale id, taps one control, and checks what follows: the screen itself, a dialog, a
 * started intent or a broadcast. Tests that need an account sign in before the detail opens. The
 * fixtures pair each sale id 200x with media id 100x, as the reader intents and the download
 * broadcast show.
 */
package com.dangdang.original.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.ui.StarRate;
import com.dangdang.original.common.ui.StoreDayTopListView;
import com.dangdang.original.personal.activity.PersonalMonthlyPaymentActivity;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.reader.activity.ReadMainActivity;
import com.dangdang.original.store.activity.StoreActivity;
import com.dangdang.original.store.activity.StoreBookDetailActivity;
import com.dangdang.original.store.activity.StoreBookDirectoryActivity;
import com.dangdang.original.store.domain.StoreBookRewardUserListHolder.RewardDayTopUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A book's detail page and its catalogue. */
@RunWith(RobolectricTestRunner.class)
public class StoreBookDetailTest {

	/**
	 * Runs before each test. AppTestSupport.server() is called only for its effect, so the test
	 * server exists before any screen sends a request. The activity groups are hosted so the store
	 * screens have somewhere to open.
	 */
	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		// Resets the app's singletons after each test, so state one test sets, such as a sign-in
		// or a chosen channel, does not reach the next.
		AppTestSupport.resetSingletons();
	}

	@Test
	public void detailShowsTheServersBook() {
		final StoreBookDetailActivity detail = StoreScreens.detail("2003", "Stars Over the Salt Flats");
		final List<String> texts = StoreScreens.texts(detail);
		assertTrue(texts.contains("Gao Feng"));
		assertTrue(texts.contains("80 coins"));
		// The synopsis is matched as a substring of the joined list, because List.contains needs a
		// whole text to be equal, and the synopsis sits inside a longer text.
		assertTrue(texts.toString().contains("Two engineers keep a radio telescope running"));
		// the reward ranking's top
		assertEquals("Amy", ((StoreDayTopListView) detail.findViewById(R.id.day_top_view)).getUsers().get(0).getUsername());
		assertEquals(9, ((StarRate) detail.findViewById(R.id.comment_rb)).getRating());
		// the author's other book, the hot review
		assertTrue(texts.contains("The Lantern Road"));
		assertTrue(texts.contains("The prime numbers chapter gave me chills."));
		// others also read: the channel's other books
		final ViewGroup others = (ViewGroup) detail.findViewById(R.id.little_friends_look_books_layout);
		// The others-also-read row fills after a request, so the test waits for its 2 children
		// instead of checking at once.
		assertTrue(AppTestSupport.idleUntil(() -> others.getChildCount() == 2));
		AppTestSupport.nextClick();
		// Tapping find_other_book_tv asks for another batch, and the row must still hold 2
		// children afterwards.
		detail.findViewById(R.id.find_other_book_tv).performClick();
		assertTrue(AppTestSupport.idleUntil(() -> others.getChildCount() == 2));
	}

	@Test
	public void aShorterRankingRedrawsTheDayTopAndPlaysItsBars() {
		StoreBookDetailActivity detail = StoreScreens.detail("2002", "Iron Harbor");
		StoreDayTopListView dayTop = (StoreDayTopListView) detail.findViewById(R.id.day_top_view);
		List<RewardDayTopUser> users = dayTop.getUsers();
		// Sale 2002's ranking holds 2 users with Bo first, and the shorter list below is cut from
		// it.
		assertEquals(2, users.size());
		assertEquals("Bo", users.get(0).getUsername());
		// a later ranking answer holds only the leader: it is drawn and played as the detail does (code 111)
		dayTop.setData(detail.getWindow().getDecorView(), new ArrayList<RewardDayTopUser>(users.subList(0, 1)));
		dayTop.refreshViews();
		dayTop.resetAnimation();
		dayTop.playAnimation();
		// With one user left, second place has no one, so its empty layout must be visible.
		assertEquals(View.VISIBLE, dayTop.findViewById(R.id.store_book_detail_reward_day_rank_second_empty_layout).getVisibility());
	}

	@Test
	public void aLoginWhileTheDetailFailedKeepsTheErrorPage() throws Exception {
		StoreActivity store = AppTestSupport.openStore();
		AppTestSupport.nextClick();
		// a sale the server does not have: the detail request fails and the error page shows
		StorePage.of(store.getFragmentGroup().getCurrentFragment()).bridge.showBookDetail("2999");
		final StoreBookDetailActivity detail = StoreScreens.open(StoreBookDetailActivity.class);
		assertTrue(AppTestSupport.idleUntil(() -> detail.findViewById(R.id.common_top_error_layout).getVisibility() == View.VISIBLE));
		// signing in sends the login broadcast: the detail asks again and still shows the error page
		PersonalTestSupport.signIn("bo");
		// Runs the main looper's queued tasks, so the login broadcast and the detail's new request
		// are handled before the checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.common_top_error_layout).getVisibility());
		// main_sv stays GONE, so the failed retry does not bring the content back.
		assertEquals(View.GONE, detail.findViewById(R.id.main_sv).getVisibility());
	}

	@Test
	public void readOpensTheReader() {
		StoreBookDetailActivity detail = StoreScreens.detail("2001", "The Lantern Road");
		AppTestSupport.nextClick();
		detail.findViewById(R.id.read_bt).performClick();
		Intent read = AppTestSupport.started(ReadMainActivity.class);
		// Sale 2001 maps to media 1001 in the server's fixtures, and the reader gets both ids.
		assertEquals("1001", read.getStringExtra("intent_key_mediaid"));
		assertEquals("2001", read.getStringExtra("intent_key_saleid"));
	}

	@Test
	public void shareOpensTheShareSheet() {
		StoreBookDetailActivity detail = StoreScreens.detail("2001", "The Lantern Road");
		AppTestSupport.nextClick();
		detail.findViewById(R.id.share_btn).performClick();
		// getLatestDialog answers the dialog shown most recently, so the share sheet must be the
		// last one the tap opened.
		android.app.Dialog sheet = ShadowDialog.getLatestDialog();
		// share_to_wx_friends is looked up only to tell the share sheet apart from any other
		// dialog.
		assertTrue(sheet != null && sheet.isShowing() && sheet.findViewById(R.id.share_to_wx_friends) != null);
	}

	@Test
	public void buyingTheWholeBookAnswersNotEnoughBalance() throws Exception {
		PersonalTestSupport.signIn("bo");
		final StoreBookDetailActivity detail = StoreScreens.detail("2003", "Stars Over the Salt Flats");
		AppTestSupport.nextClick();
		// all_buy_bt buys the whole book, and its tap opens the dialog read on the next line.
		detail.findViewById(R.id.all_buy_bt).performClick();
		final android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// the dialog asks the server for the balance: none, so it offers a top-up instead of buying
		assertTrue(AppTestSupport.idleUntil(() -> dialog.findViewById(R.id.buy_full_dialog_not_enough).getVisibility() == View.VISIBLE));
		// The pay button is hidden while the not-enough message shows.
		assertEquals(View.GONE, dialog.findViewById(R.id.buy_full_dialog_pay).getVisibility());
		assertTrue(AppTestSupport.texts(dialog.getWindow().getDecorView()).contains("Your balance is not enough"));
	}

	@Test
	public void catalogueOpensAChapter() {
		StoreBookDetailActivity detail = StoreScreens.detail("2002", "Iron Harbor");
		AppTestSupport.nextClick();
		detail.findViewById(R.id.catalog_btn).performClick();
		final StoreBookDirectoryActivity catalogue = StoreScreens.open(StoreBookDirectoryActivity.class);
		final ListView list = (ListView) catalogue.findViewById(R.id.book_directory_listview);
		// The directory fills after a request. 7 rows are a volume row followed by the chapters,
		// so row 1 is chapter 1.
		assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7));
		// a volume, then its chapters: 1 and 2 are free
		assertEquals(Arrays.asList("Part One"), AppTestSupport.texts(list.getAdapter().getView(0, null, list)));
		// Row 2 is chapter 2, after the volume row and chapter 1. A free chapter carries a second
		// text, Free.
		assertEquals(Arrays.asList("Chapter 2 The Ledger", "Free"), AppTestSupport.texts(list.getAdapter().getView(2, null, list)));
		View chapter3 = list.getAdapter().getView(3, null, list);
		// Chapter 3 shows only its title and no Free label.
		assertEquals(Arrays.asList("Chapter 3 Fog Shift"), AppTestSupport.texts(chapter3));
		// Position and id are both 3, and the tap starts the reader at that chapter's id.
		list.performItemClick(chapter3, 3, 3);
		Intent read = AppTestSupport.started(ReadMainActivity.class);
		assertEquals("100203", read.getStringExtra("intent_key_chapter_id"));
	}

	@Test
	public void signedInDetailCollectsTheBookAndOffersMonthly() throws Exception {
		PersonalTestSupport.signIn("dan");
		StoreBookDetailActivity detail = StoreScreens.detail("2002", "Iron Harbor");
		AppTestSupport.nextClick();
		detail.findViewById(R.id.store_up_iv).performClick();
		// The first tap on store_up_iv likes the book and the second removes the like. Each toast
		// comes after a request, so the test waits for it.
		assertTrue(AppTestSupport.idleUntil(() -> "Liked".equals(ShadowToast.getTextOfLatestToast())));
		AppTestSupport.nextClick();
		detail.findViewById(R.id.store_up_iv).performClick();
		assertTrue(AppTestSupport.idleUntil(() -> "Like removed".equals(ShadowToast.getTextOfLatestToast())));

		detail.findViewById(R.id.monthly_payment_bt).performClick();
		assertTrue(AppTestSupport.started(PersonalMonthlyPaymentActivity.class) != null);
	}

	@Test
	public void aBoughtBookDownloads() throws Exception {
		PersonalTestSupport.signIn("chen");
		// custIdOf turns the signed-in token into the server's customer id, so the purchase is
		// granted to this user before the detail loads.
		String custId = AppTestSupport.server().custIdOf(AccountManager.getInstance().getToken());
		// Media 1003 belongs to sale 2003; the third argument is left null.
		AppTestSupport.server().grantPurchase(custId, "1003", null);
		StoreBookDetailActivity detail = StoreScreens.detail("2003", "Stars Over the Salt Flats");
		Button download = (Button) detail.findViewById(R.id.all_buy_bt);
		// For a bought book, all_buy_bt reads Download instead of offering a purchase.
		assertEquals("Download", download.getText().toString());
		AppTestSupport.nextClick();
		download.performClick();
		// on mobile data the app asks first
		ShadowDialog.getLatestDialog().findViewById(R.id.make_sure).performClick();
		Intent sent = null;
		// Of all broadcasts sent, the last one with the download action is kept. If none was sent,
		// sent stays null and the test fails on the next line.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("dangdang.broadcast.download.book".equals(i.getAction())) {
				sent = i;
			}
		}
		assertEquals("1003", sent.getStringExtra("mediaId"));
	}
}
