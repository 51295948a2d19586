/*
 * Drives the review screens against the test server. It covers a book's review list opened from
 * its detail, praising and posting reviews, a single review with its replies and praise, and one
 * user's lists of reviews, replies and praises. Every test signs in, walks from the detail or the
 * personal tab to the screen under test, and waits on that screen's texts, since each screen fills
 * after a request. reviews() holds the shared path from a detail to its list.
 */
package com.dangdang.original.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.personal.activity.PersonalActivity;
import com.dangdang.original.store.activity.StoreBookDetailActivity;
import com.dangdang.original.store.activity.StoreCommentDetailActivity;
import com.dangdang.original.store.activity.StoreCommnetActivity;
import com.dangdang.original.store.activity.StoreMoreCommentsActivity;
import com.dangdang.original.store.activity.StorePersonalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A book's reviews: the list, praise, writing one, a review's replies, and a user's lists. */
@RunWith(RobolectricTestRunner.class)
public class StoreCommentsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	/** The book's review list, opened from its detail page. */
	private static StoreMoreCommentsActivity reviews(String saleId, String title, final String shown) {
		// The detail's comment_tip_tv is the way into the full review list.
		StoreBookDetailActivity detail = StoreScreens.detail(saleId, title);
		AppTestSupport.nextClick();
		detail.findViewById(R.id.comment_tip_tv).performClick();
		final StoreMoreCommentsActivity reviews = StoreScreens.open(StoreMoreCommentsActivity.class);
		// shown is a review known to be on the list. Waiting for it means the list has loaded
		// before the caller reads it, and the assert fails the test if it never appears.
		assertTrue(AppTestSupport.idleUntil(() -> StoreScreens.texts(reviews).contains(shown)));
		return reviews;
	}

	@Test
	public void reviewsListAndTakeAPraise() throws Exception {
		PersonalTestSupport.signIn("dan");
		StoreMoreCommentsActivity reviews = reviews("2002", "Iron Harbor", "Best harbormaster in fiction.");
		assertTrue(StoreScreens.texts(reviews).contains("The cut margin in chapter one hooked me. Waiting for the next part."));

		ListView list = (ListView) reviews.findViewById(R.id.lv_listview);
		// getChildAt(0) is the first row laid out on screen, which holds a praised count and the
		// image tapped next.
		final View row = list.getChildAt(0);
		final String before = ((android.widget.TextView) row.findViewById(R.id.store_book_packages_reviews_praised)).getText().toString();
		// Tapping store_book_repliesimg on the row is what raises its praised count here.
		row.findViewById(R.id.store_book_repliesimg).performClick();
		// The count changes only after a request. The test first waits for any change, then checks
		// that it rose by exactly one, for example from 4 to 5.
		assertTrue(AppTestSupport.idleUntil(() -> !before.equals(
				((android.widget.TextView) row.findViewById(R.id.store_book_packages_reviews_praised)).getText().toString())));
		assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(
				((android.widget.TextView) row.findViewById(R.id.store_book_packages_reviews_praised)).getText().toString()));
	}

	@Test
	public void aNewReviewShowsInTheList() throws Exception {
		PersonalTestSupport.signIn("chen");
		final StoreMoreCommentsActivity reviews = reviews("2001", "The Lantern Road", "Short and kind. The goat herder is my favourite.");
		((EditText) reviews.findViewById(R.id.comment_title_et)).setText("Carried me along");
		((EditText) reviews.findViewById(R.id.comment_content_et)).setText("Read it on a night train, lantern by lantern.");
		AppTestSupport.nextClick();
		reviews.findViewById(R.id.comment_send_btn).performClick();
		assertTrue(AppTestSupport.idleUntil(() -> StoreScreens.texts(reviews).contains("Read it on a night train, lantern by lantern.")));
		// The review that was already listed is still shown, so the new one is added to the list
		// rather than replacing it.
		assertTrue(StoreScreens.texts(reviews).contains("Short and kind. The goat herder is my favourite."));
	}

	@Test
	public void anEmptyReviewIsRefused() throws Exception {
		PersonalTestSupport.signIn("chen");
		final StoreMoreCommentsActivity reviews = reviews("2001", "The Lantern Road", "Short and kind. The goat herder is my favourite.");
		// The row count before sending, to compare with the count after the refusal.
		final int shown = ((ListView) reviews.findViewById(R.id.lv_listview)).getAdapter().getCount();
		((EditText) reviews.findViewById(R.id.comment_title_et)).setText("Only a title");
		AppTestSupport.nextClick();
		reviews.findViewById(R.id.comment_send_btn).performClick();
		// The refusal is checked at once after the tap: the toast must read the
		// store_comment_content_empty message.
		assertEquals(reviews.getString(R.string.store_comment_content_empty), ShadowToast.getTextOfLatestToast());
		// Idles for one second of wall time, giving a late reply room to add a row before the
		// count is compared again.
		final long end = System.currentTimeMillis() + 1000;
		AppTestSupport.idleUntil(() -> System.currentTimeMillis() > end);
		assertEquals(shown, ((ListView) reviews.findViewById(R.id.lv_listview)).getAdapter().getCount());
		// The typed title is still on screen after the refusal.
		assertTrue(StoreScreens.texts(reviews).contains("Only a title"));
	}

	@Test
	public void aReplyShowsUnderItsReview() throws Exception {
		PersonalTestSupport.signIn("bo");
		StoreBookDetailActivity detail = StoreScreens.detail("2003", "Stars Over the Salt Flats");
		// store_book_detail_comment_list holds the detail's hot reviews, and its first child opens
		// that review's page.
		ViewGroup hot = (ViewGroup) detail.findViewById(R.id.store_book_detail_comment_list);
		hot.getChildAt(0).performClick();
		final StoreCommentDetailActivity review = StoreScreens.open(StoreCommentDetailActivity.class);
		assertTrue(AppTestSupport.idleUntil(() -> StoreScreens.texts(review).contains("Agreed.")));
		assertTrue(StoreScreens.texts(review).contains("The prime numbers chapter gave me chills."));
		// The load-more row is not shown for this review.
		assertFalse(review.findViewById(R.id.layout_load_more).isShown());

		((EditText) review.findViewById(R.id.et_comment_detail_reply)).setText("Chapter four too.");
		AppTestSupport.nextClick();
		review.findViewById(R.id.btn_comment_detail_submit).performClick();
		// The new reply appears only after its request, so the test waits for its text.
		assertTrue(AppTestSupport.idleUntil(() -> StoreScreens.texts(review).contains("Chapter four too.")));

		// praise, then the reviewer's page
		final android.widget.TextView praises = (android.widget.TextView) review.findViewById(R.id.tv_comment_detail_praise);
		final String before = praises.getText().toString();
		review.findViewById(R.id.ll_comment_detail_praise).performClick();
		// Praise changes the count text after a request, so the test checks only that the text
		// changed.
		assertTrue(AppTestSupport.idleUntil(() -> !before.equals(praises.getText().toString())));
		review.findViewById(R.id.div_comment_detail_avatar).performClick();
		// The avatar opens the reviewer's page with the reviewer's customer id, here 10001.
		assertEquals("10001", AppTestSupport.started(StorePersonalActivity.class).getStringExtra("cust_id"));
	}

	@Test
	public void aUsersReviewsRepliesAndPraisesAreListed() throws Exception {
		PersonalActivity me = PersonalTestSupport.meTab();
		PersonalTestSupport.signIn("amy");
		// The condition is true from the start and the result is not checked, so this call cannot
		// fail. It only lets pending work run before myComment is tapped.
		AppTestSupport.idleUntil(() -> true);
		me.findViewById(R.id.myComment).performClick();
		final StoreCommnetActivity lists = StoreScreens.open(StoreCommnetActivity.class);
		// her reviews, her replies, the reviews she praised
		assertTrue(AppTestSupport.idleUntil(() -> StoreScreens.texts(lists).contains("The prime numbers chapter gave me chills.")));
		// The first child of stv_comment holds the tab views. Child 0 is the default list of her
		// reviews, 1 her replies, and 2 the reviews she praised.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) lists.findViewById(R.id.stv_comment)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		assertTrue(AppTestSupport.idleUntil(() -> StoreScreens.texts(lists).contains("Chapter three is even better.")));
		tabs.getChildAt(2).performClick();
		assertTrue(AppTestSupport.idleUntil(() -> StoreScreens.texts(lists).contains("The boatman scene is lovely.")));
	}
}
