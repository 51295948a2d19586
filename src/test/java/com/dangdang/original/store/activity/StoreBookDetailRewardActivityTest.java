/*
 * Tests rewarding a book end to end. Through the store tab's page bridge it opens book 2001's
 * detail page, signs in when the reward button asks for it, and opens the reward screen with that
 * sale id. A preset amount of 100 is refused while the balance is 0. After the test grants the
 * signed-in customer 600 on the server, the same amount is paid. The result makes the detail page
 * reload its supporters; the payer then leads, and the first row opens that customer's page.
 */
package com.dangdang.original.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.personal.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Rewarding a book from its detail page: refused with no balance, paid from a balance. */
@RunWith(RobolectricTestRunner.class)
public class StoreBookDetailRewardActivityTest {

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
	public void rewardIsRefusedWithoutBalanceAndPaidWithOne() throws Exception {
		StoreActivity store = AppTestSupport.openStore();
		AppTestSupport.nextClick();
		AppTestSupport.storePage(store).showBookDetail("2001");
		final Activity detail = AppTestSupport.startNext(store);
		// Waits until the book's title is on screen before using the page's buttons.
		assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.texts(detail.getWindow().getDecorView()).contains("The Lantern Road")));
		// rewarding asks for login first
		AppTestSupport.nextClick();
		detail.findViewById(R.id.reward_refresh).performClick();
		Activity login = AppTestSupport.startNext(detail);
		assertTrue(login instanceof LoginActivity);
		assertTrue(PersonalTestSupport.signInOn((LoginActivity) login, "patron"));
		AppTestSupport.nextClick();
		detail.findViewById(R.id.reward_refresh).performClick();
		final Intent[] asked = new Intent[1];
		// Polls until the detail screen has started the reward screen; the one-element array
		// carries the found intent out of the lambda.
		assertTrue(AppTestSupport.idleUntil(() -> (asked[0] = PersonalTestSupport.started(detail, StoreBookDetailRewardActivity.class)) != null));
		assertEquals("2001", asked[0].getStringExtra("EXTRA_SALEID"));
		final Activity reward = Robolectric.buildActivity(StoreBookDetailRewardActivity.class, asked[0]).setup().get();
		// In screen order, the balance label is the text right after the "1000 coins" preset, and
		// it reads 0 for a new account.
		assertEquals("Balance: 0", texts(reward).get(texts(reward).indexOf("1000 coins") + 1));

		reward.findViewById(R.id.reward_coin_tv_1).performClick();
		// The first preset fills the amount field with 100.
		assertEquals("100", ((EditText) reward.findViewById(R.id.reward_coin_input_et)).getText().toString());
		AppTestSupport.nextClick();
		reward.findViewById(R.id.reward_iv).performClick();
		// With a 0 balance the pay tap only shows a toast, and the screen stays open.
		assertTrue(AppTestSupport.idleUntil(() -> "Not enough balance".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(reward.isFinishing());

		// Looks up the server's customer id for the signed-in token, so the balance goes to this
		// account and the later rank check can match it.
		final String custId = AppTestSupport.server().custIdOf(AccountManager.getInstance().getToken());
		// 600 is more than the 100 being paid.
		AppTestSupport.server().grantBalance(custId, 600, 0);
		AppTestSupport.nextClick();
		reward.findViewById(R.id.reward_iv).performClick();
		assertTrue(AppTestSupport.idleUntil(() -> reward.isFinishing()));
		assertEquals("Rewarded 100 coins", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(reward).getResultCode());
		// the detail page then reloads the book's supporters: the new one leads
		PersonalTestSupport.returnResult(detail, 3, Activity.RESULT_OK, null);
		final Intent[] first = new Intent[1];
		// The first rank bar may not exist until the reload is done, so each poll clicks it when
		// present and passes once the started user page carries the payer's cust_id.
		assertTrue(AppTestSupport.idleUntil(() -> {
			View bar = detail.findViewById(R.id.store_book_reward_day_rank_first_item_bar);
			if (bar != null) {
				bar.performClick();
			}
			first[0] = PersonalTestSupport.started(detail, StorePersonalActivity.class);
			return first[0] != null && custId.equals(first[0].getStringExtra("cust_id"));
		}));
	}

	private static java.util.List<String> texts(Activity activity) {
		return AppTestSupport.texts(activity.getWindow().getDecorView());
	}
}
