/*
 * Tests the monthly payment screen opened from the hub. It covers the three plans, the balance tip
 * and the route to recharge when the balance falls short, and a purchase paid from granted
 * balance. The monthly helper waits until the screen's plan data has arrived before any test reads
 * it.
 */
package com.dangdang.original.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.AppTestSupport.Messages;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.network.request.GetUserInfoRequest;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.personal.domain.PersonalUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalMonthlyPaymentActivityTest {

	/**
	 * One day in milliseconds, 86,400,000, used to bound the end time of the bought month.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	private static PersonalMonthlyPaymentActivity monthly() {
		PersonalActivity personal = PersonalTestSupport.meTab();
		personal.findViewById(R.id.buy_month).performClick();
		final PersonalMonthlyPaymentActivity monthly = (PersonalMonthlyPaymentActivity) PersonalTestSupport.startScreen(personal.getParent(), PersonalMonthlyPaymentActivity.class);
		assertTrue(AppTestSupport.idleUntil(() -> monthly.monthlyShowVo != null));
		return monthly;
	}

	@Test
	public void plansShownAndShortBalanceOpensRecharge() throws Exception {
		PersonalTestSupport.signIn("yara");
		PersonalMonthlyPaymentActivity monthly = monthly();
		assertEquals("1", ((TextView) monthly.findViewById(R.id.subscribe_r_1_tx)).getText().toString());
		assertEquals("3", ((TextView) monthly.findViewById(R.id.subscribe_r_2_tx)).getText().toString());
		assertEquals("6", ((TextView) monthly.findViewById(R.id.subscribe_r_3_tx)).getText().toString());
		// Picking the second plan shows its name. For an account with no granted balance, the tip
		// appears and mentions 1300.
		monthly.findViewById(R.id.subscribe_r_2).performClick();
		assertEquals("Three months", ((TextView) monthly.findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, monthly.findViewById(R.id.balance_tips).getVisibility());
		assertTrue(((TextView) monthly.findViewById(R.id.balance_tips)).getText().toString().contains("1300"));

		// The same button opens recharge when the balance is short.
		monthly.findViewById(R.id.accountbtn).performClick();
		assertNotNull(PersonalTestSupport.started(monthly, PersonalRechargeActivity.class));
	}

	@Test
	public void grantedBalanceBuysAMonth() throws Exception {
		PersonalTestSupport.signIn("zoe");
		AppTestSupport.server().grantBalance(AccountManager.getInstance().getUserId(), 600, 0);
		final PersonalMonthlyPaymentActivity monthly = monthly();
		// The time is taken before the click so it can serve as the lower bound for the end time.
		long before = System.currentTimeMillis();
		// No plan is tapped, so the screen's preselected plan is bought, and the 30-day window
		// below shows it is one month.
		monthly.findViewById(R.id.accountbtn).performClick();
		final String bought = monthly.getString(R.string.dd_original_buy_monthly_success);
		assertTrue(AppTestSupport.idleUntil(() -> bought.equals(ShadowToast.getTextOfLatestToast())));
		long end = AccountManager.getInstance().getUser().getMonthlyEndTime();
		// For before = 0, the end must lie from 2,592,000,000 ms up to, but not including,
		// 2,678,400,000 ms.
		assertTrue(end >= before + 30 * DAY && end < before + 31 * DAY);

		Messages messages = new Messages();
		DDOriginalApp.getApp().sendRequest(new GetUserInfoRequest("", messages), "test");
		PersonalUser user = (PersonalUser) messages.await(120).obj;
		assertEquals(end, user.getMonthlyEndTime());
		// The server agrees on the end time, and the main balance went from 600 to 100, so the
		// month cost 500.
		assertEquals(100, user.getMainBalance());
	}
}
