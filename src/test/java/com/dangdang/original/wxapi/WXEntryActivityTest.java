/*
 * Checks what WXEntryActivity does with each response passed to onResp. answer builds the
 * activity, delivers one response and requires the activity to finish. A successful SendAuth code
 * must reach a login page that is already open, which reloads with the code appended and signs in.
 * Plain BaseResp objects must reach the listener registered with ShareListenerManager: the default
 * error code as complete, and ERR_SENT_FAILED as failure.
 */
package com.dangdang.original.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dangdang.ddsharesdk.ShareListenerManager;
import com.dangdang.ddsharesdk.SimpleShareListener;
import com.dangdang.ddsharesdk.domain.ShareData;
import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.personal.activity.PersonalActivity;
import com.dangdang.original.personal.activity.LoginActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** What WeChat hands back to the app: a sign-in code (handed to the login page), or the outcome of a share. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	private static void answer(BaseResp resp) {
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		entry.onResp(resp);
		// The activity must finish itself inside onResp, with no further lifecycle call from the
		// test.
		assertTrue(entry.isFinishing());
		// The condition is already true and the result is ignored, so this call adds no check of
		// its own.
		AppTestSupport.idleUntil(() -> true);
	}

	private static void code(String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		resp.code = code;
		answer(resp);
	}

	@Test
	public void signInCodeSignsInTheWeixinUser() throws Exception {
		PersonalActivity personal = PersonalTestSupport.meTab();
		personal.findViewById(R.id.wallet).performClick();
		// Tapping wallet on the me tab opens the login page, so the page is there before the code
		// is delivered.
		LoginActivity login = (LoginActivity) PersonalTestSupport.startScreen(personal.getParent(), LoginActivity.class);
		WebView web = (WebView) login.findViewById(R.id.webview);
		// The URL from before the code is kept, so the new one can be checked as exactly that URL
		// plus the weixin_token parameter.
		String page = shadowOf(web).getLastLoadedUrl();
		code("code-1");
		assertEquals(page + "&weixin_token=code-1", shadowOf(web).getLastLoadedUrl());
		assertTrue(PersonalTestSupport.signInOn(login, ""));
		// The expected nickname is wx followed by the code that was sent, so code-1 becomes
		// wxcode-1.
		assertEquals("wxcode-1", AccountManager.getInstance().getUser().getNickname());
	}

	@Test
	public void shareOutcomesReachTheShareListener() {
		final List<String> heard = new ArrayList<String>();
		ShareListenerManager.getInstance().setShareListener(new ShareData(), new SimpleShareListener() {
			@Override
			public void onShareComplete(Object result, ShareData data) {
				heard.add("complete");
			}

			@Override
			public void onShareFailure(Exception e) {
				heard.add("failure");
			}
		});
		BaseResp sent = new BaseResp() {
		};
		answer(sent);
		BaseResp failed = new BaseResp() {
		};
		failed.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
		answer(failed);
		// One entry per answer call, in the order the responses were sent.
		assertEquals("[complete, failure]", heard.toString());
	}
}
