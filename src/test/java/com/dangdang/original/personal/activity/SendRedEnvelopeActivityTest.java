/*
 * Drives the lucky-bag purchase screen, the red-envelope sending screen and the red-envelope list
 * under Robolectric against the test server, checking both what the screens show and what the
 * server kept for the signed-in user. setUp starts the server and the activity-group hosting
 * before each test. tearDown resets the app's singletons, so accounts and balances from one test
 * do not carry into the next. Server state is read back through serverUser, which sends a
 * user-info request and takes the PersonalUser from the reply. Assertions on lot times and balance
 * therefore check the server's record rather than the screen.
 */
package com.dangdang.original.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.AppTestSupport.Messages;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.network.request.BuyMediaRequest;
import com.dangdang.original.network.request.GetUserInfoRequest;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.personal.domain.PersonalUser;
import com.dangdang.original.personal.domain.WorshipRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Lucky bags bought, red envelopes sent, and the list of red envelopes. */
@RunWith(RobolectricTestRunner.class)
public class SendRedEnvelopeActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		// Clearing the singletons keeps the signed-in account and its cached balances from leaking
		// into the next test.
		AppTestSupport.resetSingletons();
	}

	/**
	 * Sends a user-info request as the signed-in account and casts the reply's obj to
	 * PersonalUser, so each call reflects the server's current lot times and balance.
	 */
	private static PersonalUser serverUser() {
		Messages messages = new Messages();
		DDOriginalApp.getApp().sendRequest(new GetUserInfoRequest("", messages), "test");
		return (PersonalUser) messages.await(120).obj;
	}

	@Test
	public void luckyBagNeedsABalanceThenIsBought() throws Exception {
		PersonalTestSupport.signIn("abel");
		PersonalTestSupport.meTab();
		// setup runs the activity through create, start and resume; the bag list arrives later, so
		// the test idles until a bag is selected before reading the buttons.
		final BuyLuckyBagActivity buy = Robolectric.buildActivity(BuyLuckyBagActivity.class).setup().get();
		assertTrue(AppTestSupport.idleUntil(() -> buy.selectedBag != null));
		// no balance: the recharge button instead of buying
		assertEquals(View.VISIBLE, buy.findViewById(R.id.buylucky_btn_recharge).getVisibility());
		assertEquals(View.GONE, buy.findViewById(R.id.dialog_buylucky_btn_ok).getVisibility());
		buy.findViewById(R.id.buylucky_btn_recharge).performClick();
		assertNotNull(PersonalTestSupport.started(buy, PersonalRechargeActivity.class));

		// The server grant makes a purchase possible, and the broadcast below carries the same 500
		// in its mainBalance extra to the screen already open.
		AppTestSupport.server().grantBalance(AccountManager.getInstance().getUserId(), 500, 0);
		// the recharge screen's broadcast of the new balance: the open screen now offers the bag
		Intent recharged = new Intent("android.original.broadcast.recharge_success");
		recharged.putExtra("mainBalance", 500);
		buy.sendBroadcast(recharged);
		// A condition that is already true lets pending main-thread work, here the receiver's
		// update, run before the visibility checks.
		AppTestSupport.idleUntil(() -> true);
		assertEquals(View.GONE, buy.findViewById(R.id.buylucky_btn_recharge).getVisibility());
		assertEquals(View.VISIBLE, buy.findViewById(R.id.dialog_buylucky_btn_ok).getVisibility());
		// A fresh screen reads the granted balance when it loads, so it can buy without a
		// broadcast.
		final BuyLuckyBagActivity again = Robolectric.buildActivity(BuyLuckyBagActivity.class).setup().get();
		assertTrue(AppTestSupport.idleUntil(() -> again.selectedBag != null));
		// The second option gives a count of 5, which both the result intent and the server's lot
		// times report below.
		again.findViewById(R.id.dialog_buylucky_select2).performClick();
		AppTestSupport.idleUntil(() -> true); // ButterKnife takes one click per frame
		again.findViewById(R.id.dialog_buylucky_btn_ok).performClick();
		// On a successful purchase the screen finishes with RESULT_OK and the bought count in the
		// count extra.
		assertTrue(AppTestSupport.idleUntil(() -> again.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		assertEquals(5, shadowOf(again).getResultIntent().getIntExtra("count", 0));
		// The server now holds 5 lot times, and the balance fell from 500 to 50, so the five bags
		// cost 450.
		assertEquals(5, serverUser().getLotTimes());
		assertEquals(50, serverUser().getMainBalance());
	}

	@Test
	public void envelopeSentByModeAndAnEmptyCountRefused() throws Exception {
		PersonalTestSupport.signIn("bea");
		// 453 coins: after five bags at 450 the server leaves 3, fewer than the 4 bags sent later,
		// so each mode is checked against its own stock.
		AppTestSupport.server().grantBalance(AccountManager.getInstance().getUserId(), 453, 0);
		Messages messages = new Messages();
		DDOriginalApp.getApp().sendRequest(new BuyMediaRequest(5, "", "", "", "5", messages), "test");
		assertEquals(175, messages.await(175, 176).what); // 5 lucky bags, 3 coins left
		PersonalTestSupport.meTab();
		PersonalTestSupport.settle();
		WorshipRecord amy = new WorshipRecord();
		amy.setCustId("10001");
		amy.setNickName("Amy");
		// All three screens below share this intent; the worship extra names the receiver, Amy.
		Intent intent = new Intent(DDOriginalApp.getApp(), SendRedEnvelopeActivity.class).putExtra("worship", amy);

		// an empty count is refused
		final SendRedEnvelopeActivity empty = Robolectric.buildActivity(SendRedEnvelopeActivity.class, intent).setup().get();
		empty.findViewById(R.id.send_red_envelope_confirm_button).performClick();
		// With no count typed, confirm still finishes the screen but shows the failure toast, and
		// the server's 5 lot times stay unchanged.
		assertTrue(AppTestSupport.idleUntil(() -> empty.isFinishing()));
		assertEquals(empty.getString(R.string.send_red_envelope_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(5, serverUser().getLotTimes());

		// lucky bag mode: 4 of the 5 bags (more than the 3 coins)
		final SendRedEnvelopeActivity bags = Robolectric.buildActivity(SendRedEnvelopeActivity.class, intent).setup().get();
		AppTestSupport.idleUntil(() -> true); // ButterKnife takes one click per frame
		bags.findViewById(R.id.send_red_envelope_bag_button).performClick();
		// mode 1 is the lucky-bag mode; the coin screen further down reports mode 2 without any
		// click.
		assertEquals(1, bags.mode);
		((EditText) bags.findViewById(R.id.send_red_envelope_count_et)).setText("6");
		// 6 is more than the 5 bags held, so the screen offers buying more; 4 fits, so the offer
		// hides again.
		assertEquals(View.VISIBLE, bags.findViewById(R.id.send_red_envelope_buy_lucky_button).getVisibility());
		((EditText) bags.findViewById(R.id.send_red_envelope_count_et)).setText("4");
		assertEquals(View.GONE, bags.findViewById(R.id.send_red_envelope_buy_lucky_button).getVisibility());
		AppTestSupport.idleUntil(() -> true);
		bags.findViewById(R.id.send_red_envelope_confirm_button).performClick();
		assertTrue(AppTestSupport.idleUntil(() -> bags.isFinishing()));
		assertEquals(bags.getString(R.string.send_red_envelope_success), ShadowToast.getTextOfLatestToast());
		// 5 bags minus the 4 sent leaves 1.
		assertEquals(1, serverUser().getLotTimes());

		// coin mode: the 3 coins
		final SendRedEnvelopeActivity coins = Robolectric.buildActivity(SendRedEnvelopeActivity.class, intent).setup().get();
		assertEquals(2, coins.mode);
		((EditText) coins.findViewById(R.id.send_red_envelope_count_et)).setText("3");
		((EditText) coins.findViewById(R.id.send_red_envelope_message_et)).setText("thanks");
		coins.findViewById(R.id.send_red_envelope_confirm_button).performClick();
		assertTrue(AppTestSupport.idleUntil(() -> coins.isFinishing()));
		assertEquals(coins.getString(R.string.send_red_envelope_success), ShadowToast.getTextOfLatestToast());
		// The 3 coins sent empty the server balance, and the account cached in AccountManager
		// shows 0 as well.
		assertEquals(0, serverUser().getMainBalance());
		assertEquals(0, AccountManager.getInstance().getUser().getMainBalance());
	}

	@Test
	public void redEnvelopeListShowsItsPages() {
		PersonalTestSupport.meTab();
		MyRedEnvelopeListActivity list = Robolectric.buildActivity(MyRedEnvelopeListActivity.class).setup().get();
		AppTestSupport.idleUntil(() -> true);
		// No sign-in is needed here; the test checks only that the title bar field was bound and
		// the content layout got at least one child.
		assertNotNull(list.findViewById(R.id.content_layout));
		assertNotNull(list.mRedEnvelopeTitleBar);
		assertTrue(((android.view.ViewGroup) list.findViewById(R.id.content_layout)).getChildCount() > 0);
	}

	@Test
	public void countWithLeadingZerosKeepsTheCursorAtItsEnd() throws Exception {
		PersonalTestSupport.signIn("bea");
		PersonalTestSupport.meTab();
		WorshipRecord amy = new WorshipRecord();
		amy.setCustId("10001");
		amy.setNickName("Amy");
		Intent intent = new Intent(DDOriginalApp.getApp(), SendRedEnvelopeActivity.class).putExtra("worship", amy);
		SendRedEnvelopeActivity send = Robolectric.buildActivity(SendRedEnvelopeActivity.class, intent).setup().get();
		EditText count = (EditText) send.findViewById(R.id.send_red_envelope_count_et);
		// Leading zeros are stripped as the count is typed: 005 becomes 5, and the cursor sits at
		// 1, the end of the shorter text.
		count.setText("005");
		assertEquals("5", count.getText().toString());
		assertEquals(1, count.getSelectionStart());
	}
}
