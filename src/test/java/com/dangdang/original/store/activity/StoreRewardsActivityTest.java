/*
 * Tests the reward ranking screen, opened through the store page's haoShangBang bridge call. It
 * checks today's supporters in coin order, worships one after signing in and opens that
 * supporter's page from the list. It then switches the period tab to Total by clicking its text
 * through clickText, which searches the view tree.
 */
package com.dangdang.original.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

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

import static org.robolectric.Shadows.shadowOf;

/** The rewards ranking from the store page: supporters by period, worship, a supporter's page. */
@RunWith(RobolectricTestRunner.class)
public class StoreRewardsActivityTest {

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
	public void supportersByPeriodWorshipAndUserPage() throws Exception {
		StoreActivity store = AppTestSupport.openStore();
		AppTestSupport.nextClick();
		AppTestSupport.storePage(store).haoShangBang();
		final Activity rewards = AppTestSupport.startNext(store);
		assertTrue(rewards instanceof StoreRewardsActivity);
		final View screen = rewards.getWindow().getDecorView();
		// today's male-channel supporters, most coins first
		assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.texts(screen).contains("Amy")));
		List<String> shown = AppTestSupport.texts(screen);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Today's top patrons", "Today: 120", "Today: 50")));
		// Bo must be above Amy, since the list is sorted by coins.
		assertTrue(shown.indexOf("Bo") < shown.indexOf("Amy"));

		ListView list = AppTestSupport.find(screen, ListView.class);
		// Takes the list row at child index 1 as Bo's row; clicking position 1 later opens
		// customer 10002.
		View bo = list.getChildAt(1);
		// worship asks for login first
		bo.findViewById(R.id.store_booklist_cellItem_worshipButton).performClick();
		// The first worship tap only starts login.
		Activity login = AppTestSupport.startNext(rewards);
		assertTrue(login instanceof LoginActivity);
		assertTrue(PersonalTestSupport.signInOn((LoginActivity) login, "dan"));
		bo.findViewById(R.id.store_booklist_cellItem_worshipButton).performClick();
		assertTrue(AppTestSupport.idleUntil(() -> "Worshiped, +0 coins".equals(ShadowToast.getTextOfLatestToast())));

		// Clicking position 1 opens the user page with that row's customer id.
		list.performItemClick(bo, 1, 0);
		Intent user = shadowOf(rewards).getNextStartedActivity();
		assertEquals(StorePersonalActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("10002", user.getStringExtra("cust_id"));

		// Switching to the Total tab changes the title and loads all periods for both channels.
		clickText(rewards.findViewById(R.id.vpi_title), "Total");
		assertEquals("Total reward ranking", ((TextView) rewards.findViewById(R.id.tv)).getText().toString());
		// all periods, both channels: Amy's 200 coins to one book lead
		assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.texts(screen).containsAll(Arrays.asList("All-time top patrons", "Total: 200"))));
	}

	/** Clicks the text view under root that shows text. */
	static void clickText(View root, String text) {
		// Searches depth first and clicks every matching TextView under root, not only the first.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				clickText(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}
}
