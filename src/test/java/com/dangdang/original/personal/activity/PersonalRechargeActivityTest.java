/*
 * Checks the recharge flow and the recharge history. A first recharge opens the pay mode screen
 * for a result; the test builds that screen from the captured intent, taps a mode, hands the
 * result back and taps the first amount. The payment must end in the recharge_failed toast, and
 * both balances must stay at zero. The second test makes eleven paid deposits through the request
 * layer, pages the history list, and checks that a new recharge screen starts in the pay mode
 * those deposits used.
 */
package com.dangdang.original.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.AppTestSupport;
import com.dangdang.original.AppTestSupport.Messages;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.common.ui.MoreListView;
import com.dangdang.original.network.request.ConsumerDepositRequest;
import com.dangdang.original.network.request.GetUserInfoRequest;
import com.dangdang.original.network.request.MultiRechargeRequest;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.personal.domain.PersonalUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PersonalRechargeActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	/** Picks a pay mode on the screen the recharge screen opened for it. */
	private static void pickPayMode(final PersonalRechargeActivity recharge, int button) {
		// The pay mode screen is started for a result, so the test waits for that intent and keeps
		// it in an array the lambda can write.
		final IntentForResult[] asked = new IntentForResult[1];
		assertTrue(AppTestSupport.idleUntil(() -> (asked[0] = shadowOf(recharge).getNextStartedActivityForResult()) != null));
		// The mode screen is built separately from the captured intent, since Robolectric only
		// records activities started for a result and does not launch them.
		Activity mode = Robolectric.buildActivity(PersonalPayModeActivity.class, asked[0].intent).setup().get();
		// Both mode buttons must carry their labels before one is chosen.
		assertEquals("[Alipay]", AppTestSupport.texts(mode.findViewById(R.id.original_current_alipay)).toString());
		assertEquals("[Tenpay]", AppTestSupport.texts(mode.findViewById(R.id.original_current_weixin)).toString());
		mode.findViewById(button).performClick();
		// The original request code and the mode screen's result code are passed back to the
		// recharge screen, which closes the startActivityForResult round trip.
		PersonalTestSupport.returnResult(recharge, asked[0].requestCode, shadowOf(mode).getResultCode(), null);
	}

	/** Picks the first amount and waits for the pay stand-in's answer. */
	private static void payFirstAmount(final PersonalRechargeActivity recharge) {
		final ListView list = (ListView) recharge.findViewById(R.id.listview);
		// The amounts load later, so the test waits for two amounts plus a footer.
		assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 1));
		// Toasts are reset first, so a failure toast from an earlier attempt cannot satisfy the
		// wait below.
		ShadowToast.reset();
		// performItemClick is given a freshly built row view for position 0, with id 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		final String failed = recharge.getString(R.string.recharge_failed);
		assertTrue(AppTestSupport.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void cancelledPaymentsMakeNoDeposit() throws Exception {
		PersonalTestSupport.signIn("ursula");
		PersonalActivity personal = PersonalTestSupport.meTab();
		personal.findViewById(R.id.buy_change).performClick();
		PersonalRechargeActivity recharge = (PersonalRechargeActivity) PersonalTestSupport.startScreen(personal.getParent(), PersonalRechargeActivity.class);
		// no earlier top-up: the pay mode is asked for
		pickPayMode(recharge, R.id.original_current_alipay);
		payFirstAmount(recharge);

		// After one attempt, the screen offers to change the pay mode instead of asking for it
		// again.
		assertEquals("[Change payment method]", AppTestSupport.texts(recharge.findViewById(R.id.btnChangePayType)).toString());
		recharge.findViewById(R.id.btnChangePayType).performClick();
		pickPayMode(recharge, R.id.original_current_weixin);
		payFirstAmount(recharge);

		PersonalTestSupport.settle();
		Messages messages = new Messages();
		// The balances come straight from a GetUserInfoRequest rather than from the screen. Both
		// must be zero, because neither attempt deposited anything.
		DDOriginalApp.getApp().sendRequest(new GetUserInfoRequest("", messages), "test");
		PersonalUser user = (PersonalUser) messages.await(120).obj;
		assertEquals(0, user.getMainBalance());
		assertEquals(0, user.getSubBalance());
	}

	@Test
	public void rechargeRecordsArePaged() throws Exception {
		PersonalTestSupport.signIn("vera");
		// Eleven records are one more than a ten-row page.
		for (int i = 0; i < 11; i++) {
			Messages messages = new Messages();
			DDOriginalApp.getApp().sendRequest(new MultiRechargeRequest(messages, "1000"), "test");
			// Each order id is read from the JSON result of the MultiRechargeRequest answer. It is
			// marked paid on the server before ConsumerDepositRequest is sent for it.
			Message order = messages.await(131, 132);
			String orderNo = ((JSONObject) order.obj).getJSONObject("result").getString("order_id");
			AppTestSupport.server().markOrderPaid(orderNo);
			// The deposit is sent with pay mode 1010, which the later recharge screen must pick
			// up.
			DDOriginalApp.getApp().sendRequest(new ConsumerDepositRequest(messages, orderNo, "1000", 1010), "test");
			// The deposit must answer with what 149, not 150, before the next pass of the loop.
			assertEquals(149, messages.await(149, 150).what);
		}
		PersonalActivity personal = PersonalTestSupport.meTab();
		personal.findViewById(R.id.recharge_history).performClick();
		PersonalRechargeRecordActivity records = (PersonalRechargeRecordActivity) PersonalTestSupport.startScreen(personal.getParent(), PersonalRechargeRecordActivity.class);
		final MoreListView list = (MoreListView) records.findViewById(R.id.rechargeListView);
		// Ten records plus the footer row.
		assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 10 + 1));
		((View) ReflectionHelpers.getField(list, "footerRow")).performClick();
		// The footer row is clicked through a private field to load the next page, and the
		// eleventh record then sits at index 10.
		assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 11 + 1));
		assertNotNull(list.getAdapter().getItem(10));

		// recharging again starts from the last pay mode
		personal.findViewById(R.id.buy_change).performClick();
		final PersonalRechargeActivity recharge = (PersonalRechargeActivity) PersonalTestSupport.startScreen(personal.getParent(), PersonalRechargeActivity.class);
		final ListView amounts = (ListView) recharge.findViewById(R.id.listview);
		assertTrue(AppTestSupport.idleUntil(() -> amounts.getAdapter() != null && amounts.getAdapter().getCount() == 2 + 1));
		// The deposits used 1010, so the new recharge screen must start with that payMode and the
		// ali_pay title without asking for a mode.
		assertEquals(1010, recharge.payMode);
		assertEquals(recharge.getString(R.string.ali_pay), ((TextView) recharge.findViewById(R.id.titleText)).getText().toString());
	}
}
