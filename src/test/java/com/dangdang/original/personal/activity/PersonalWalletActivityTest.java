/*
 * Checks the wallet screen. The account receives two grants and spends 5 on a transfer. The wallet
 * must then show the main balance untouched and list two vouchers, with the one that has money
 * left before the used-up one.
 */
package com.dangdang.original.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.AppTestSupport.Messages;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.network.request.TransferAccountRequest;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.personal.domain.Wallet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalWalletActivityTest {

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
	public void balanceAndVouchersUsableFirst() throws Exception {
		PersonalTestSupport.signIn("wendy");
		String me = AccountManager.getInstance().getUserId();
		// The two grants have second arguments 5 and 3, and these become the vouchers the list
		// later shows.
		AppTestSupport.server().grantBalance(me, 40, 5);
		AppTestSupport.server().grantBalance(me, 0, 3);
		// sending 5 spends the first voucher (gift coins go first): it is used up
		Messages messages = new Messages();
		DDOriginalApp.getApp().sendRequest(new TransferAccountRequest("10001", 2, 5, "hi", messages), "test");
		// The transfer must answer with what 120 before the wallet is opened.
		assertEquals(120, messages.await(120, 119).what);

		PersonalActivity personal = PersonalTestSupport.meTab();
		PersonalTestSupport.settle();
		personal.findViewById(R.id.wallet).performClick();
		PersonalWalletActivity wallet = (PersonalWalletActivity) PersonalTestSupport.startScreen(personal.getParent(), PersonalWalletActivity.class);
		// The main balance stays at 40, because the 5 came out of the first voucher.
		assertEquals("40", ((TextView) wallet.findViewById(R.id.virtual_money)).getText().toString());
		final ListView list = (ListView) wallet.findViewById(R.id.listview);
		// One header row plus two vouchers, so the vouchers start at index 1.
		assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1 + 2)); // and the header
		Wallet first = (Wallet) list.getAdapter().getItem(1);
		Wallet second = (Wallet) list.getAdapter().getItem(2);
		// The voucher with 3 left comes first with status 1, and the spent one follows with status
		// 2 and nothing left.
		assertEquals(1, first.getStatus());
		assertEquals(3, first.getSurplusMoney());
		assertEquals(2, second.getStatus());
		assertEquals(0, second.getSurplusMoney());
		// The first voucher's row shows its remaining 3.
		assertTrue(AppTestSupport.texts(list.getAdapter().getView(1, null, list)).contains("3"));
	}
}
