/*
 * Checks the purchase record screen. The server grants one whole book and one chapter of another,
 * and the user makes one transfer. The first tab must then list the two books with different
 * actions: the chapter book leads to its order list and opens the reader at the bought chapter,
 * and the whole book sends a download broadcast on Wi-Fi. The second tab must list one other
 * spending. The books list is captured once and reused after the detail screen has been opened on
 * top of the same records activity.
 */
package com.dangdang.original.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.AppTestSupport.Messages;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.ui.ScrollTitleView;
import com.dangdang.original.network.request.TransferAccountRequest;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.personal.domain.Bought;
import com.dangdang.original.reader.activity.ReadMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersonalPurchasedRecordActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	/** The visible list of the page shown. */
	private static ListView shownList(PersonalPurchasedRecordActivity records) {
		// The activity keeps its pages in fragmentGroup, and the list is looked up in whichever
		// fragment is current. Call this again after a tab switch rather than caching the result.
		return (ListView) records.fragmentGroup.getCurrentFragment().getView().findViewById(R.id.ui_listview);
	}

	@Test
	public void boughtBooksChaptersAndOthers() throws Exception {
		PersonalTestSupport.signIn("xena");
		String me = AccountManager.getInstance().getUserId();
		// A null chapter id grants book 1003 whole, while 100502 grants a single chapter of book
		// 1005.
		AppTestSupport.server().grantPurchase(me, "1003", null);
		AppTestSupport.server().grantPurchase(me, "1005", "100502");
		AppTestSupport.server().grantBalance(me, 5, 0);
		Messages messages = new Messages();
		// This transfer is the one entry the second tab must show later.
		DDOriginalApp.getApp().sendRequest(new TransferAccountRequest("10001", 2, 5, "hi", messages), "test");
		assertEquals(120, messages.await(120, 119).what);

		PersonalActivity personal = PersonalTestSupport.meTab();
		personal.findViewById(R.id.buy_list).performClick();
		final PersonalPurchasedRecordActivity records = (PersonalPurchasedRecordActivity) PersonalTestSupport.startScreen(personal.getParent(), PersonalPurchasedRecordActivity.class);
		// Two books plus the list footer.
		assertTrue(AppTestSupport.idleUntil(() -> shownList(records).getAdapter().getCount() == 2 + 1)); // and the footer
		ListView books = shownList(records);
		// The server's order is not assumed, so whole is the index of the whole-book row. If item
		// 0 has whole flag 1, then whole = 0 and row 1 holds the chapter book; otherwise whole = 1
		// and row 0 holds it.
		int whole = ((Bought) books.getAdapter().getItem(0)).getWholeFlag() == 1 ? 0 : 1;
		assertEquals("View chapters", ((TextView) books.getAdapter().getView(1 - whole, null, books).findViewById(R.id.check_repay)).getText().toString());
		assertEquals("Download", ((TextView) books.getAdapter().getView(whole, null, books).findViewById(R.id.check_repay)).getText().toString());

		// chapters bought: their orders, and a chapter opens the reader there
		AppTestSupport.nextClick();
		// Tapping the chapter book's action opens the bought-detail screen from the records
		// activity.
		books.getAdapter().getView(1 - whole, null, books).findViewById(R.id.check_repay).performClick();
		final PersonalBoughtDetailListActivity detail = (PersonalBoughtDetailListActivity) PersonalTestSupport.startScreen(records, PersonalBoughtDetailListActivity.class);
		final ListView orders = (ListView) detail.findViewById(R.id.list_view);
		// One order row for the single bought chapter, plus the footer.
		assertTrue(AppTestSupport.idleUntil(() -> orders.getAdapter().getCount() == 1 + 1));
		AppTestSupport.nextClick();
		orders.getAdapter().getView(0, null, orders).findViewById(R.id.bought_cllickTV).performClick();
		// A one-element array lets the lambda keep the intent it found, since a captured local
		// must be effectively final.
		final Intent[] read = new Intent[1];
		assertTrue(AppTestSupport.idleUntil(() -> (read[0] = PersonalTestSupport.started(detail, ReadMainActivity.class)) != null));
		// The reader must open at the bought book and at the bought chapter.
		assertEquals("1005", read[0].getStringExtra("intent_key_mediaid"));
		assertEquals("100502", read[0].getStringExtra("intent_key_chapter_id"));

		// the whole book downloads (on Wi-Fi: on mobile data the app asks first)
		ConnectivityManager connectivity = (ConnectivityManager) records.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is set to a connected Wi-Fi network, so the download starts without
		// the mobile-data prompt.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		AppTestSupport.nextClick();
		books.getAdapter().getView(whole, null, books).findViewById(R.id.check_repay).performClick();
		// The download shows only as a broadcast, so every sent intent is scanned for the download
		// action carrying the whole book's media id.
		assertTrue(AppTestSupport.idleUntil(() -> {
			List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
			for (Intent i : sent) {
				if ("dangdang.broadcast.download.book".equals(i.getAction()) && "1003".equals(i.getStringExtra("mediaId"))) {
					return true;
				}
			}
			return false;
		}));

		// other spending
		ScrollTitleView titles = (ScrollTitleView) records.findViewById(R.id.titleView3);
		((ViewGroup) ReflectionHelpers.getField(titles, "tabLayout")).getChildAt(1).performClick();
		// Clicking the second tab swaps the current fragment. shownList finds the new list, which
		// holds one entry plus the footer.
		assertTrue(AppTestSupport.idleUntil(() -> shownList(records).getAdapter().getCount() == 1 + 1));
		assertNotNull(shownList(records).getAdapter().getItem(0));
	}
}
