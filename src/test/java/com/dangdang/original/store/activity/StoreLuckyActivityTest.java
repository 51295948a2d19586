/*
 * Tests the lucky-draw web screen opened from the store page. It fetches the page the web view
 * loaded from the test server and checks each bridge call in its HTML against the handle's
 * JavascriptInterface methods. It then calls the handle directly, as the page's script would.
 * Buying a bag needs sign-in, which reloads the page with the token; after that, buying, listing
 * bags and reading each start their own screen.
 */
package com.dangdang.original.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;
import com.dangdang.original.common.jshandle.LuckyJsHandle;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.personal.activity.BuyLuckyBagActivity;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.personal.activity.PersonalLuckyActivity;
import com.dangdang.original.reader.activity.ReadMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The lucky draw page from the store page, driven through its bridge as the page would. */
@RunWith(RobolectricTestRunner.class)
public class StoreLuckyActivityTest {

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
	public void luckyPageBridgeLogsInBuysBagsAndReads() throws Exception {
		StoreActivity store = AppTestSupport.openStore();
		AppTestSupport.nextClick();
		AppTestSupport.storePage(store).showLucky();
		final Activity lucky = AppTestSupport.startNext(store);
		assertTrue(lucky instanceof StoreLuckyActivity);
		final WebView web = (WebView) lucky.findViewById(R.id.webview);
		// The lucky page is loaded from the test host with a query string.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://ebook.example/block_yc_new_redbag_login.htm?"));
		// the page is served: the lucky bags, and it tells the app when it has loaded
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		assertEquals(200, c.getResponseCode());
		String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html.contains("Five lucky bags") && html.contains("JSHandle.loadDataComplete()"));
		// each bridge method the page calls is one its script can reach
		Matcher call = Pattern.compile("JSHandle\\.(\\w+)\\(").matcher(html);
		while (call.find()) {
			boolean exposed = false;
			for (Method m : LuckyJsHandle.class.getMethods()) {
				// A name passes if any one of its overloads is annotated.
				exposed |= m.getName().equals(call.group(1)) && m.isAnnotationPresent(JavascriptInterface.class);
			}
			assertTrue(call.group(1), exposed);
		}
		LuckyJsHandle page = (LuckyJsHandle) shadowOf(web).getJavascriptInterface("JSHandle");

		page.getNativeInfo("lucky", "onNative");
		// The handle answers by loading a javascript: URL that calls onNative with the host, 'NP',
		// '1' and a parameter string that starts with &.
		assertTrue(AppTestSupport.idleUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onNative('http://ebook.example','NP','1','&")));

		// a bag needs a signed-in reader; signing in reloads the page with the new token
		AppTestSupport.nextClick();
		page.buyLuckyBag("b1", "100", "1", "10");
		// The result is not asserted: this wait only lets the handle start the login screen, and
		// startNext checks what was started.
		AppTestSupport.idleUntil(() -> shadowOf(lucky).peekNextStartedActivityForResult() != null);
		Activity login = AppTestSupport.startNext(lucky);
		assertTrue(login instanceof LoginActivity);
		assertTrue(PersonalTestSupport.signInOn((LoginActivity) login, "lucky"));
		// Returns OK from login with request code 1, and the page must then be reloaded with the
		// new token in its URL.
		PersonalTestSupport.returnResult(lucky, 1, Activity.RESULT_OK, null);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("&token=" + com.dangdang.original.common.manager.AccountManager.getInstance().getToken()));

		AppTestSupport.nextClick();
		page.buyLuckyBag("b1", "100", "1", "10");
		// Signed in, the same call now starts the bag purchase screen.
		assertTrue(AppTestSupport.idleUntil(() -> PersonalTestSupport.started(lucky, BuyLuckyBagActivity.class) != null));
		AppTestSupport.nextClick();
		page.viewAllLucky();
		assertTrue(AppTestSupport.idleUntil(() -> PersonalTestSupport.started(lucky, PersonalLuckyActivity.class) != null));

		// a book the page offers opens in the reader
		AppTestSupport.nextClick();
		page.readbook("2001");
		final Intent[] read = new Intent[1];
		assertTrue(AppTestSupport.idleUntil(() -> (read[0] = PersonalTestSupport.started(lucky, ReadMainActivity.class)) != null));
		// The reader gets media id 1001 for sale id 2001.
		assertEquals("1001", read[0].getStringExtra("intent_key_mediaid"));
	}
}
