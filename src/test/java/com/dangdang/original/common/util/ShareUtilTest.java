/*
 * Signs a reader in, buys monthly reading by calling the test server's HTTP API directly, shares a
 * discovery to Sina Weibo, reports the post's success to the share listener by hand, and follows
 * the gift screen that the app then starts.
 */
package com.dangdang.original.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dangdang.ddsharesdk.ShareListenerManager;
import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.find.FindDetailActivity;
import com.dangdang.original.find.FindTest;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.store.activity.FirstShareSuccessGiveMonthlyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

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
	 * A signed-in reader with monthly reading (bought with a balance the test gives) shares a
	 * discovery; the share succeeding binds the first-share gift and shows its screen. The server
	 * replacement gives no free days, so the screen shows 0.
	 */
	@Test
	public void firstShareSuccessBindsTheGiftAndShowsItsScreen() throws Exception {
		FindDetailActivity detail = FindTest.openDiscovery();
		PersonalTestSupport.signIn("amy");
		// Gives a balance through the test server so that the monthly purchase below can succeed.
		AppTestSupport.server().grantBalance("10001", 500, 0);
		// The purchase goes straight to the server with the reader's token; the test goes on to
		// share only if the answer contains "code":0.
		try (InputStream in = new URL("http://ebook.example/mobile/api2.do?action=buyMedia&consumeType=3&monthlyId=m30&token="
				+ AccountManager.getInstance().getToken()).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"code\":0"));
		}

		AppTestSupport.nextClick();
		detail.findViewById(R.id.tv_bookdetail_bottom_share).performClick();
		// The share sheet is the latest dialog at this point, so the Sina button is looked up in
		// it.
		ShadowDialog.getLatestDialog().findViewById(R.id.share_to_sina).performClick();
		// Weibo's answer that the post went through
		ShareListenerManager.getInstance().onComplete("{}");
		// The listener's success shows the "Shared" toast asynchronously, so the test waits for
		// it.
		assertTrue(AppTestSupport.idleUntil(() -> "Shared".equals(ShadowToast.getTextOfLatestToast())));

		// A one-element array lets the lambda keep the intent it found.
		final Intent[] gift = new Intent[1];
		// getNextStartedActivity removes each intent it returns, so the loop discards other
		// started screens until it reaches the gift screen's intent.
		assertTrue(AppTestSupport.idleUntil(() -> (gift[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& FirstShareSuccessGiveMonthlyActivity.class.getName().equals(gift[0].getComponent().getClassName())));
		Activity screen = Robolectric.buildActivity(FirstShareSuccessGiveMonthlyActivity.class, gift[0]).setup().get();
		assertEquals("You got a 0-day monthly pass for sharing",
				((TextView) screen.findViewById(R.id.tv_gain_book_num)).getText().toString());
	}
}
