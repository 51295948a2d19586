/*
 * Drives the find tab: it opens the main screen after the first run, waits until each screen's web
 * view has been given its page, and calls the page's JavaScript bridge directly, as the page's
 * script would. openDiscovery, page and bridge are public so that other tests can reach a
 * discovery's detail screen the same way. The bridge is the FindJsHandle registered under the name
 * JSHandle.
 */
package com.dangdang.original.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dangdang.original.AppTestSupport;
import com.dangdang.original.OriginalMainActivity;
import com.dangdang.original.R;
import com.dangdang.original.common.jshandle.FindJsHandle;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.store.activity.StoreMoreCommentsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The find tab: the discovery page and a discovery's detail, driven through the page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	/** The web view under the activity's window, once its page is loaded. */
	public static WebView page(final Activity activity) {
		// Waits until the WebView exists and has been given HTML through loadDataWithBaseURL. The
		// view is looked up again afterwards, because the lambda's local variable cannot be
		// returned.
		assertTrue(AppTestSupport.idleUntil(() -> {
			WebView web = AppTestSupport.find(activity.getWindow().getDecorView(), WebView.class);
			return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null;
		}));
		return AppTestSupport.find(activity.getWindow().getDecorView(), WebView.class);
	}

	public static FindJsHandle bridge(WebView web) {
		// The cast fails if some other object is registered under JSHandle.
		return (FindJsHandle) shadowOf(web).getJavascriptInterface("JSHandle");
	}

	/** The find tab after the first run, and the discovery the list page opens for 9001. */
	public static FindDetailActivity openDiscovery() {
		final OriginalMainActivity main = AppTestSupport.firstRun(R.id.male);
		main.findViewById(R.id.tab_discovery).performClick();
		// Switching tabs through the LocalActivityManager happens asynchronously.
		assertTrue(AppTestSupport.idleUntil(() -> main.getLocalActivityManager().getCurrentActivity() instanceof FindActivity));
		Activity find = main.getLocalActivityManager().getCurrentActivity();
		WebView list = page(find);
		// The list page's HTML calls foundList(), which tells it apart from the detail page's
		// foundDetail().
		assertTrue(shadowOf(list).getLastLoadDataWithBaseURL().data.contains("foundList()"));
		AppTestSupport.nextClick();
		// Passes the arguments the list page would pass when a discovery is tapped: id 9001, its
		// title and its summary, with the remaining values left at 0 and empty.
		bridge(list).setDiscoveryArguments("9001", "Five books for a snowy weekend", 0, "Short reads for long evenings.", "", "");
		AppTestSupport.idleUntil(() -> true);
		// startNext builds the screen the find tab started from the bridge call.
		return (FindDetailActivity) AppTestSupport.startNext(find);
	}

	@Test
	public void findTabOpensDiscoveryPageAndADiscovery() {
		FindDetailActivity detail = openDiscovery();
		assertEquals("Five books for a snowy weekend",
				((TextView) detail.findViewById(R.id.tv_titlebarview_main_title)).getText().toString());
		WebView web = page(detail);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("foundDetail()"));
		// The id passes on from the list page's bridge to the detail page's bridge.
		assertEquals("9001", bridge(web).getDiscoveryID());
	}

	private static String favourites() throws Exception {
		// Reads the favourites straight from the server with the reader's token and returns
		// discoverList as JSON text, so an empty list reads as "[]".
		URL url = new URL("http://ebook.example/mobile/api2.do?action=storeUp&type=discover&op=get&token="
				+ AccountManager.getInstance().getToken());
		try (InputStream in = url.openStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
					.getJSONObject("data").getJSONArray("discoverList").toString();
		}
	}

	@Test
	public void discoveryCollectsUncollectsAndOpensComments() throws Exception {
		FindDetailActivity detail = openDiscovery();
		WebView web = page(detail);
		// The second argument, 2, becomes the comment count shown on the discuss button.
		bridge(web).sendStoreState(0, 2, "Short reads for long evenings.");
		AppTestSupport.idleUntil(() -> true);
		TextView discuss = (TextView) detail.findViewById(R.id.tv_bookdetail_bottom_bar_discuss);
		assertEquals("2", discuss.getText().toString());

		View collect = detail.findViewById(R.id.tv_bookdetail_bottom_collect);
		// Collecting while signed out opens the login screen instead.
		collect.performClick();
		Activity login = AppTestSupport.startNext(detail);
		assertTrue(login instanceof LoginActivity);
		// Signs amy in on that login screen, so the next press of collect adds the discovery.
		assertTrue(PersonalTestSupport.signInOn((LoginActivity) login, "amy"));

		collect.performClick();
		assertTrue(AppTestSupport.idleUntil(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast())));
		// The server's list now holds "9001".
		assertTrue(favourites().contains("\"9001\""));
		collect.performClick();
		assertTrue(AppTestSupport.idleUntil(() -> "Removed from favourites".equals(ShadowToast.getTextOfLatestToast())));
		// A second press removes it again, leaving the list empty.
		assertEquals("[]", favourites());

		discuss.performClick();
		Intent comments = shadowOf(detail).getNextStartedActivity();
		assertEquals(StoreMoreCommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("9001", comments.getStringExtra("EXTRA_SALE_ID"));
		// Comments opened from a discovery carry comment type 1.
		assertEquals(1, comments.getIntExtra("EXTRA_COMMENT_TYPE", 0));

		AppTestSupport.nextClick();
		detail.findViewById(R.id.tv_bookdetail_bottom_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The share sheet opened from the detail screen offers Sina Weibo.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.share_to_sina) != null);
	}
}
