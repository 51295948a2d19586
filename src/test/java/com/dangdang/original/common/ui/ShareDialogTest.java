/*
 * Opens the share sheet from a discovery's detail screen and presses one platform at a time,
 * checking what WeChat, QQ and Sina Weibo each do when their share cannot go through. shareSheet
 * clicks the share button and takes the dialog Robolectric recorded last, so it must run before
 * any later dialog is looked up.
 */
package com.dangdang.original.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.dangdang.ddsharesdk.sinaapi.WeiboDialog;
import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;
import com.dangdang.original.find.FindDetailActivity;
import com.dangdang.original.find.FindTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Sharing a discovery through the share sheet, to each platform's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	/** The share sheet the discovery's share button opens. */
	private static Dialog shareSheet(FindDetailActivity detail) {
		AppTestSupport.nextClick();
		detail.findViewById(R.id.tv_bookdetail_bottom_share).performClick();
		// getLatestDialog returns the dialog shown most recently, which is the sheet only as long
		// as nothing else shows a dialog after the click.
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		return sheet;
	}

	@Test
	public void weChatNotInstalledSaysSoAndOpensItsSite() {
		FindDetailActivity detail = FindTest.openDiscovery();
		Dialog sheet = shareSheet(detail);
		// containsAll checks the six labels without caring about any other text the sheet shows.
		assertTrue(AppTestSupport.texts(sheet.getWindow().getDecorView()).containsAll(Arrays.asList(
				"WeChat friends", "WeChat Moments", "QQ friends", "Qzone", "Sina Weibo", "Cancel")));
		sheet.findViewById(R.id.share_to_wx_friends).performClick();
		// Pressing a platform dismisses the sheet before anything else happens.
		assertFalse(sheet.isShowing());
		assertEquals("微信尚未安装，请安装微信", ShadowToast.getTextOfLatestToast());
		// Robolectric's package manager has no WeChat installed, so the app opens the WeChat site
		// with ACTION_VIEW.
		Intent site = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://weixin.qq.com/", site.getDataString());
	}

	@Test
	public void qqErrorReachesTheListener() {
		FindDetailActivity detail = FindTest.openDiscovery();
		shareSheet(detail).findViewById(R.id.share_to_qq).performClick();
		// The QQ error reaches the share listener asynchronously, so the test waits for its toast.
		assertTrue(AppTestSupport.idleUntil(() -> "Share failed".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void sinaAsksThroughTheOAuthDialogWhichCancels() {
		FindDetailActivity detail = FindTest.openDiscovery();
		shareSheet(detail).findViewById(R.id.share_to_sina).performClick();
		// After the Sina click, the OAuth WeiboDialog is now the latest dialog, in place of the
		// sheet.
		Dialog auth = ShadowDialog.getLatestDialog();
		assertTrue(auth instanceof WeiboDialog);
		assertTrue(auth.isShowing());
		// the dialog's page answers with the declined redirect, as its load would start it
		WebView page = AppTestSupport.find(auth.getWindow().getDecorView(), WebView.class);
		shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
		AppTestSupport.idleUntil(() -> true);
		assertFalse(auth.isShowing());
		// The application's last broadcast, at index size - 1, is the one the cancel sent.
		Intent cancelled = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
		assertEquals("default_cancel_weibo", cancelled.getAction());
		// A cancel must not be reported as a failed share.
		assertNotEquals("Share failed", ShadowToast.getTextOfLatestToast());
	}
}
