/*
 * Drives the login screen's web view. When the login page answers a sign-in, the account is saved
 * and the screen returns RESULT_OK, after which the hub replays the entry that needed login. A
 * third-party link opens a download dialog and keeps the screen open, and the back link closes it
 * with nobody signed in. setUp starts the server and hosts activity groups, and tearDown resets
 * singletons so accounts do not carry over between tests.
 */
package com.dangdang.original.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.ui.DownloadWeixinDialog;
import com.dangdang.original.personal.PersonalTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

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
	public void pageAnswerSavesUserAndReplaysTheClick() throws Exception {
		PersonalActivity personal = PersonalTestSupport.meTab();
		Activity main = personal.getParent();
		personal.findViewById(R.id.wallet).performClick();
		// Tapping the wallet while signed out asks the tab host, not the hub itself, to start the
		// login screen for a result.
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
		WebView web = (WebView) login.findViewById(R.id.webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://m.shop.example/touch/login.php?appkey="));
		assertTrue(PersonalTestSupport.signInOn(login, "amy"));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The saved user is checked against the server's account data, not against the typed name.
		assertEquals("Amy", AccountManager.getInstance().getUser().getNickname());
		assertEquals("10001", AccountManager.getInstance().getUserId());

		// Sending the result back through the hub's group makes the hub open the wallet it was
		// asked for before login.
		PersonalTestSupport.returnResult(personal, asked.requestCode, Activity.RESULT_OK, null);
		assertNotNull(PersonalTestSupport.started(main, PersonalWalletActivity.class));
	}

	@Test
	public void weixinAndCancelLeaveTheUserSignedOut() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		WebView web = (WebView) login.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "loginthird://type=weixin");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DownloadWeixinDialog);
		// The dialog on its own does not end the login screen.
		assertFalse(login.isFinishing());

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "loginback://");
		assertTrue(login.isFinishing());
		assertFalse(AccountManager.getInstance().isLoggedIn());
	}
}
