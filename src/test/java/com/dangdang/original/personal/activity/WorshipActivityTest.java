/*
 * Checks the worship screen against the test server. It covers the list of users the signed-in
 * account worshipped, worshipping again, rewarding and deleting. It also covers the second tab of
 * who worshipped the account, and the retry offered when the first page load fails. Data is seeded
 * through direct requests in worship before the screen opens, so list sizes are known in advance.
 * Each list also carries one footer row, which is why counts read as n + 1. setUp and tearDown
 * start the server and reset singletons so sign-ins do not carry between tests.
 */
package com.dangdang.original.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.AppTestSupport.Messages;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.ui.ScrollTitleView;
import com.dangdang.original.network.request.GetWorshipRecordRequest;
import com.dangdang.original.network.request.WorshipRequest;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.personal.domain.WorshipRecord;
import com.dangdang.zframework.utils.DangDangParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorshipActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	/**
	 * Sends a worship request as whoever is signed in and asserts that the reply code is 103, so
	 * any other reply stops the test before a screen opens.
	 */
	private static void worship(String custId) {
		Messages messages = new Messages();
		DDOriginalApp.getApp().sendRequest(new WorshipRequest(custId, "", messages, 0), "test");
		assertEquals(103, messages.await(103, 104).what);
	}

	/**
	 * The list belongs to whichever fragment the group shows, so switching tabs changes which
	 * ListView this returns.
	 */
	private static ListView shownList(WorshipActivity activity) {
		return (ListView) activity.fragmentGroup.getCurrentFragment().getView().findViewById(R.id.ui_listview);
	}

	@Test
	public void worshipAgainDeleteAndReward() throws Exception {
		// cleo's id comes from a server-side sign-in, so dora can worship her before cleo signs in
		// on the app side.
		String cleo = AppTestSupport.server().custIdOf(AppTestSupport.server().signIn("cleo"));
		PersonalTestSupport.signIn("dora");
		worship(cleo);
		PersonalTestSupport.signIn("cleo");
		// cleo then worships two other ids, 501 and 502, giving her own list two rows.
		worship("501");
		worship("502");

		PersonalActivity personal = PersonalTestSupport.meTab();
		personal.findViewById(R.id.worship).performClick();
		final WorshipActivity activity = (WorshipActivity) PersonalTestSupport.startScreen(personal.getParent(), WorshipActivity.class);
		// The rows load after the screen opens, so the test idles until both rows and the footer
		// are there.
		assertTrue(AppTestSupport.idleUntil(() -> shownList(activity).getAdapter().getCount() == 2 + 1)); // and the footer
		final ListView list = shownList(activity);
		final WorshipRecord first = (WorshipRecord) list.getAdapter().getItem(0);
		// Each record counts worships; the first row has been worshipped once so far.
		assertEquals(1, first.getTimes());

		// worship again
		list.getAdapter().getView(0, null, list).findViewById(R.id.worship_content_item_smile_bt).performClick();
		// Worshipping again raises the count on the same record object the adapter holds, from 1
		// to 2.
		assertTrue(AppTestSupport.idleUntil(() -> first.getTimes() == 2));
		assertEquals(activity.getString(R.string.worship_done_format, 0), ShadowToast.getTextOfLatestToast());

		// reward
		list.getAdapter().getView(0, null, list).findViewById(R.id.worship_content_item_thanks_bt).performClick();
		// Reward opens the red-envelope screen with the row's record as the worship extra, the
		// same extra SendRedEnvelopeActivityTest passes in.
		Intent reward = PersonalTestSupport.started(activity, SendRedEnvelopeActivity.class);
		assertEquals(first.getCustId(), ((WorshipRecord) reward.getSerializableExtra("worship")).getCustId());

		// delete through the dialog
		View row = list.getAdapter().getView(0, null, list);
		// Calling the long-click listener directly opens the delete dialog, whose confirm button
		// sends the deletion.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.worship_delete_confirm).performClick();
		final String deleted = activity.getString(R.string.worship_record_deleted);
		// Deletion completes later; its toast is the signal, after which one row plus the footer
		// remain.
		assertTrue(AppTestSupport.idleUntil(() -> deleted.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1 + 1, list.getAdapter().getCount());
		Messages messages = new Messages();
		// The server's own list confirms the deletion, not just the adapter.
		DDOriginalApp.getApp().sendRequest(new GetWorshipRecordRequest(0, 0, 9, messages), "test");
		List<?> left = (List<?>) messages.await(120).obj;
		assertEquals(1, left.size());

		// worshipped me
		ScrollTitleView titles = (ScrollTitleView) activity.findViewById(R.id.personal_worship_title);
		((ViewGroup) ReflectionHelpers.getField(titles, "tabLayout")).getChildAt(1).performClick();
		// tabLayout is read by reflection to click the second title, whose list shows who
		// worshipped cleo: only dora.
		assertTrue(AppTestSupport.idleUntil(() -> shownList(activity).getAdapter().getCount() == 1 + 1));
		assertEquals("dora", ((WorshipRecord) shownList(activity).getAdapter().getItem(0)).getNickName());
	}

	@Test
	public void failedFirstLoadOffersRetry() throws Exception {
		PersonalTestSupport.signIn("erin");
		// erin worships one id, so a successful load shows one row plus the footer.
		worship("501");
		PersonalActivity personal = PersonalTestSupport.meTab();
		// the server no longer takes the session's token, so the first page is refused
		String token = AccountManager.getInstance().getToken();
		// Putting a different token into the public request parameters makes the server refuse the
		// next requests, while AccountManager keeps the real token saved above for the retry.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", "expired");
		DangDangParams.updatePublicParams(DDOriginalApp.getApp(), params);
		personal.findViewById(R.id.worship).performClick();
		final WorshipActivity activity = (WorshipActivity) PersonalTestSupport.startScreen(personal.getParent(), WorshipActivity.class);
		// A one-slot array lets the lambda hand back the empty view it found.
		final View[] empty = new View[1];
		// The fragment's view may still be null, so the check guards the lookup until the empty
		// view turns visible.
		assertTrue(AppTestSupport.idleUntil(() -> activity.fragmentGroup.getCurrentFragment().getView() != null
				&& (empty[0] = activity.fragmentGroup.getCurrentFragment().getView().findViewById(R.id.ui_empty)).getVisibility() == View.VISIBLE));
		assertTrue(AppTestSupport.texts(empty[0]).contains(activity.getString(R.string.empty_server_error)));

		// the retry button asks again
		params.put("token", token);
		DangDangParams.updatePublicParams(DDOriginalApp.getApp(), params);
		// ui_btn2 on the empty view is the retry; with the real token back it loads one row plus
		// the footer and hides the empty view.
		empty[0].findViewById(R.id.ui_btn2).performClick();
		assertTrue(AppTestSupport.idleUntil(() -> shownList(activity).getAdapter().getCount() == 1 + 1));
		assertEquals(View.GONE, empty[0].getVisibility());
	}
}
