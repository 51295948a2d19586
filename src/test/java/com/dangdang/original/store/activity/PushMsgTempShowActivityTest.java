/*
 * Tests the screen that shows a push message's raw payload and reports it as opened to the server.
 * openReports counts the getOpenNotification calls the server recorded for one plan. Each check
 * compares against the count taken before the screen opened, so reports from earlier tests do not
 * matter. A report for a plan the server rejects is expected five times in all, and no more.
 */
package com.dangdang.original.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pushed message shown as it came, and reported opened; a refused report is retried a bounded number of times. */
@RunWith(RobolectricTestRunner.class)
public class PushMsgTempShowActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	private static int openReports(String planId) throws Exception {
		int n = 0;
		for (JSONObject call : AppTestSupport.server().pushCalls()) {
			// Only open reports for the given plan count; all other push calls the server logs are
			// ignored.
			if ("getOpenNotification".equals(call.getString("action")) && planId.equals(call.getString("planId"))) {
				n++;
			}
		}
		return n;
	}

	private static Activity show(String custom) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushMsgTempShowActivity.class).putExtra("CUSTOM", custom);
		return Robolectric.buildActivity(PushMsgTempShowActivity.class, intent).setup().get();
	}

	private static boolean reportsReach(String planId, int n) {
		// An exception while reading the server's log counts as not yet reached, so polling goes
		// on.
		return AppTestSupport.idleUntil(() -> {
			try {
				return openReports(planId) >= n;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void showsMessageAndReportsItOpened() throws Exception {
		int opened = openReports("102");
		String custom = "{\"planId\":\"102\",\"title\":\"New chapters of Iron Harbor\"}";
		Activity screen = show(custom);
		// The content view shows the CUSTOM extra verbatim, JSON and all.
		assertEquals(custom, ((TextView) screen.findViewById(R.id.tv_content)).getText().toString());
		assertTrue(reportsReach("102", opened + 1));

		// a plan the server does not know: the report is sent once and retried four times
		int refused = openReports("4711");
		show("{\"planId\":\"4711\"}");
		// One send plus four retries gives refused + 5.
		assertTrue(reportsReach("4711", refused + 5));
		// Idles about a second longer so that a sixth, unwanted retry would be counted before the
		// exact check.
		for (int i = 0; i < 10; i++) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertEquals(refused + 5, openReports("4711"));
		// The known plan's single report was not repeated.
		assertEquals(opened + 1, openReports("102"));
	}
}
