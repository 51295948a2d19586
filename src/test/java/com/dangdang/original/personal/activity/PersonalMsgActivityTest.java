/*
 * Checks the message screen of the personal area under Robolectric. One account sends eleven
 * transfers to another, and then the receiving account opens its messages. The list must show ten
 * rows first, load the eleventh on a pull-up, and start the store personal screen for the sender
 * when a row's nickname is tapped. setUp calls AppTestSupport.server() and hostActivityGroups()
 * before any screen is started, and tearDown calls resetSingletons() after each test.
 */
package com.dangdang.original.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.AppTestSupport.Messages;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.network.request.TransferAccountRequest;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.store.activity.StorePersonalActivity;
import com.dangdang.zframework.view.pulltorefresh.PullToRefreshBase;
import com.dangdang.zframework.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PersonalMsgActivityTest {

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
	public void messagesArePagedAndOpenTheSender() throws Exception {
		// The receiver is signed in only on the server, to learn its cust id. The app session then
		// belongs to the sending account.
		String receiver = AppTestSupport.server().custIdOf(AppTestSupport.server().signIn("rita"));
		PersonalTestSupport.signIn("quinn");
		String sender = AccountManager.getInstance().getUserId();
		// The sender needs a balance before any TransferAccountRequest is sent.
		AppTestSupport.server().grantBalance(sender, 20, 0);
		// Eleven transfers are one more than a first page of ten, so the last message only appears
		// after a second page is loaded.
		for (int i = 0; i < 11; i++) {
			Messages messages = new Messages();
			DDOriginalApp.getApp().sendRequest(new TransferAccountRequest(receiver, 2, 1, "thanks", messages), "test");
			// Each request is awaited before the next one is sent, and its answer must carry what
			// 120 rather than 119.
			assertEquals(120, messages.await(120, 119).what);
		}

		PersonalTestSupport.signIn("rita");
		PersonalActivity personal = PersonalTestSupport.meTab();
		personal.findViewById(R.id.btn_opt_retry).performClick();
		PersonalMsgActivity msg = (PersonalMsgActivity) PersonalTestSupport.startScreen(personal.getParent(), PersonalMsgActivity.class);
		final ListView list = AppTestSupport.find(msg.getWindow().getDecorView(), PullToRefreshListView.class).getRefreshableView();
		// The adapter also counts a footer row, so 10 + 1 means exactly ten messages on the first
		// page.
		assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 10 + 1)); // and the footer
		// The refresh listener sits in a private field, so it is read reflectively and called
		// directly instead of simulating a drag.
		PullToRefreshBase.OnRefreshListener pull = ReflectionHelpers.getField(
				AppTestSupport.find(msg.getWindow().getDecorView(), PullToRefreshListView.class), "onRefreshListener");
		pull.onPullUpToRefresh();
		assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 11 + 1));

		// Row 0 is built straight from the adapter with no recycled view, and its text must name
		// the sender and the amount.
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(AppTestSupport.texts(row).contains("quinn sent you 1 bells"));
		row.findViewById(R.id.nickname).performClick();
		Intent open = PersonalTestSupport.started(msg, StorePersonalActivity.class);
		// The sender's id reaches the store screen as the cust_id extra.
		assertEquals(sender, open.getStringExtra("cust_id"));
	}
}
