/*
 * Tests a user's page, opened through the store page's goCustom bridge call for customer 10001. It
 * checks the counts, the ranks and the comment and reply tabs against the server's data. It then
 * worships the user, which first needs sign-in, and opens the paged list of all books the user
 * rewarded. text reads a TextView by id.
 */
package com.dangdang.original.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.personal.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** A user's page from the store page: counts, ranks, tabs, rewarded books, worship. */
@RunWith(RobolectricTestRunner.class)
public class StorePersonalActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	@Test
	public void userPageShowsActivityAndRewardedBooks() throws Exception {
		StoreActivity store = AppTestSupport.openStore();
		AppTestSupport.nextClick();
		AppTestSupport.storePage(store).goCustom("10001");
		final Activity page = AppTestSupport.startNext(store);
		assertTrue(page instanceof StorePersonalActivity);
		final View screen = page.getWindow().getDecorView();
		// Waits for the user's name, because the counts appear only after the page has loaded.
		assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.texts(screen).contains("Amy")));
		// 250 coins to two books, worshipped twice; first of the month and of all time
		assertEquals("Rewarded 250", text(page, R.id.common_reward_book_tv));
		// Strips the non-digits so that only the count is compared, whatever label surrounds it.
		assertEquals("2", text(page, R.id.common_worship_tv).replaceAll("\\D", ""));
		// The rank labels are compared exactly, trailing space included.
		assertEquals("1名 ", text(page, R.id.common_month_rank_tv));
		assertEquals("1名 ", text(page, R.id.common_total_rank_tv));
		List<String> shown = AppTestSupport.texts(screen);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("The prime numbers chapter gave me chills.",
				"Stars Over the Salt Flats", "The Lantern Road")));

		// the reply tab shows her replies in place of her comments
		page.findViewById(R.id.store_reply_tab_btn).performClick();
		// The reply tab hides the comment list and shows the replies in their own container.
		assertEquals(View.GONE, page.findViewById(R.id.store_personal_comment_detail_ll).getVisibility());
		assertTrue(AppTestSupport.texts(page.findViewById(R.id.store_personal_reply_detail_ll)).contains("Chapter three is even better."));

		// worship asks for login first, then gives what the server answers
		page.findViewById(R.id.store_title_worship_btn).performClick();
		// The first worship tap while signed out only starts login; the second tap, after sign-in,
		// sends the worship.
		Activity login = AppTestSupport.startNext(page);
		assertTrue(login instanceof LoginActivity);
		assertTrue(PersonalTestSupport.signInOn((LoginActivity) login, "bo"));
		page.findViewById(R.id.store_title_worship_btn).performClick();
		// The toast repeats the coins the server grants, 0 here.
		assertTrue(AppTestSupport.idleUntil(() -> "Worshiped, +0 coins".equals(ShadowToast.getTextOfLatestToast())));

		// all her rewarded books, paged
		page.findViewById(R.id.common_more_rewardbook_tv).performClick();
		// The more link opens the rewarded-books list, which fills in after loading, hence the
		// wait.
		final Activity books = AppTestSupport.startNext(page);
		assertTrue(books instanceof StoreUserRewardBookActivity);
		assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.texts(books.getWindow().getDecorView())
				.containsAll(Arrays.asList("Stars Over the Salt Flats", "The Lantern Road"))));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
