/*
 * Sends the broadcasts the Baidu push service would deliver to the app's receiver and checks both
 * ends: what the app then reports to the test server, and which screen the app finally opens.
 * Every test starts from a finished first run with the NP channel stored, so a message's channel
 * has something to be compared against. Robolectric records started activities without running
 * them, so throughGuide builds the guide, waits for it to forward, and then builds the main screen
 * from the intent the guide recorded.
 */
package com.dangdang.original.common.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.AppTestSupport;
import com.dangdang.original.GuideActivity;
import com.dangdang.original.OriginalMainActivity;
import com.dangdang.original.common.manager.FirstGuideManager;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.store.activity.StoreBookDetailActivity;
import com.dangdang.original.store.activity.StoreSecondCategoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Baidu push callbacks, delivered as the push service's broadcasts, through to the target screen. */
@RunWith(RobolectricTestRunner.class)
public class BaiduPushMsgReceiverTest {
	/**
	 * The id under which the tests look up the receiver's notification in the shadow notification
	 * manager. Both tests that read a posted notification use it.
	 */
	private static final int PUSH_NOTIFICATION_ID = 0x7f080000;

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
		app = RuntimeEnvironment.getApplication();
		// the first run is over and the male channel (NP) was chosen
		FirstGuideManager.getInstance().markGuideShown(FirstGuideManager.FirstGuideTag.IS_FIRST_RUN);
		OriginalConfigManager.getInstance().markFirstChooseChannelDone();
		OriginalConfigManager.getInstance().saveChannelType("NP");
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	/** Opens what the app started for GuideActivity, through to the screen it forwards to. */
	private static OriginalMainActivity throughGuide(Intent guideIntent) {
		// A null here means the app started no GuideActivity, for example because a click or a
		// notification did not go through the guide; failing at this point names that step.
		assertNotNull(guideIntent);
		final GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
		// The guide finishes once it has forwarded, so waiting for isFinishing makes sure its
		// start of the main screen has been recorded before started() reads it.
		assertTrue(AppTestSupport.idleUntil(() -> guide.isFinishing()));
		Intent mainIntent = AppTestSupport.started(OriginalMainActivity.class);
		assertNotNull(mainIntent);
		// The main screen is built from the intent the guide recorded, so any extras the guide
		// passed on, such as the push's target, reach it.
		return Robolectric.buildActivity(OriginalMainActivity.class, mainIntent).setup().get();
	}

	/** The push calls the server has had of that action whose key has that value, oldest first. */
	private static List<JSONObject> pushCalls(String action, String key, String value) throws Exception {
		// Looks at every push call the server has logged. fastjson's getString returns a number as
		// text, so a numeric planId of 102 matches the value "102".
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject call : AppTestSupport.server().pushCalls()) {
			if (action.equals(call.getString("action")) && value.equals(call.getString(key))) {
				found.add(call);
			}
		}
		return found;
	}

	private static int count(String action, String key, String value) {
		// Wraps pushCalls so it can be called inside the conditions given to idleUntil without a
		// checked exception; any failure is rethrown as an IllegalStateException and fails the
		// test.
		try {
			return pushCalls(action, key, value).size();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void passThrough(String json) {
		// A pass-through message arrives as the MESSAGE action, with its JSON under
		// message_string.
		Intent message = new Intent("com.baidu.android.pushservice.action.MESSAGE");
		message.putExtra("message_string", json);
		app.sendBroadcast(message);
		// Lets the receiver's queued work run before the test reads the notification manager.
		AppTestSupport.idleUntil(() -> true);
	}

	@Test
	public void bindResultSendsTheIdsToTheServer() throws Exception {
		// The app is first opened through the guide, as a launcher start would open it, and only
		// then does the bind result arrive.
		throughGuide(new Intent(Intent.ACTION_MAIN).setClass(app, GuideActivity.class));
		// A bind result comes as the RECEIVE action with method method_bind; its content is JSON
		// sent as UTF-8 bytes whose response_params carry user_id u-bind-1 and channel_id
		// c-bind-1.
		Intent bind = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		bind.putExtra("method", "method_bind");
		bind.putExtra("error_msg", 0);
		bind.putExtra("content", ("{\"request_id\":\"r1\",\"response_params\":{\"appid\":\"a1\","
				+ "\"user_id\":\"u-bind-1\",\"channel_id\":\"c-bind-1\"}}").getBytes(StandardCharsets.UTF_8));
		app.sendBroadcast(bind);
		// The report reaches the server asynchronously, so the test waits for a
		// getUpdateNotification call with extUserId u-bind-1, then checks that the channel id went
		// along as extChannelId.
		assertTrue(AppTestSupport.idleUntil(() -> count("getUpdateNotification", "extUserId", "u-bind-1") > 0));
		assertEquals("c-bind-1", pushCalls("getUpdateNotification", "extUserId", "u-bind-1").get(0).getString("extChannelId"));
	}

	@Test
	public void clickedBookMessageOpensItsDetail() {
		// The click arrives while no screen of the app is open; its custom content names type 1,
		// sale id 2002 and plan 102.
		Intent click = new Intent("com.baidu.android.pushservice.action.notification.CLICK");
		click.putExtra("notification_title", "New chapters of Iron Harbor");
		click.putExtra("extra_extra_custom_content", "{\"type\":1,\"saleId\":\"2002\",\"planId\":102}");
		app.sendBroadcast(click);
		AppTestSupport.idleUntil(() -> true);
		// The click starts the guide. Following the guide to the main screen is what opens the
		// book and reports the open to the server with planId 102.
		throughGuide(AppTestSupport.started(GuideActivity.class));
		assertTrue(AppTestSupport.idleUntil(() -> count("getOpenNotification", "planId", "102") > 0));
		Intent detail = AppTestSupport.started(StoreBookDetailActivity.class);
		assertNotNull(detail);
		// The saleId from the custom content, 2002, ends up as the detail intent's EXTRA_SALE_ID.
		assertEquals("2002", detail.getStringExtra("EXTRA_SALE_ID"));
	}

	@Test
	public void messageOfTheStoredChannelPostsNotificationOpeningItsTarget() {
		// The message's channelCode is "np" in lower case, yet it matches the stored "NP" and a
		// notification is posted, so the channel comparison ignores case.
		passThrough("{\"title\":\"Fantasy picks\",\"description\":\"New this week\",\"type\":7,"
				+ "\"channelCode\":\"np\",\"category\":\"fantasy\",\"name\":\"Fantasy\",\"planId\":101}");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(PUSH_NOTIFICATION_ID);
		assertNotNull(notification);
		// getSavedIntent reads the intent inside the PendingIntent. It points at GuideActivity,
		// not at the target, so the target is reached only by the guide forwarding.
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(GuideActivity.class.getName(), opened.getComponent().getClassName());
		throughGuide(opened);
		Intent target = AppTestSupport.started(StoreSecondCategoryActivity.class);
		assertNotNull(target);
		// For type 7, the message's category and name become the SECOND_CATEGORY_TYPE and
		// SECOND_CATEGORY_NAME extras.
		assertEquals("fantasy", target.getStringExtra("SECOND_CATEGORY_TYPE"));
		assertEquals("Fantasy", target.getStringExtra("SECOND_CATEGORY_NAME"));
	}

	@Test
	public void typeThisVersionLacksShowsUpgradeHintAndOpenReportRetriesFourTimes() throws Exception {
		// type 11 (a book by saleId) is read by the receiver but has no target in the main screen;
		// plan 999 is unknown to the server, so every open report fails
		passThrough("{\"title\":\"A book\",\"type\":11,\"channelCode\":\"NP\",\"saleId\":\"2003\",\"planId\":999}");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		throughGuide(shadowOf(shadowOf(nm).getNotification(PUSH_NOTIFICATION_ID).contentIntent).getSavedIntent());
		// This toast is what the main screen shows for a push type it has no target for.
		assertTrue(ShadowToast.showedToast("\u8bf7\u5347\u7ea7\u5230\u6700\u65b0\u7248\u672c!"));
		// Five calls means the first open report plus four retries.
		assertTrue(AppTestSupport.idleUntil(() -> count("getOpenNotification", "planId", "999") >= 5));
		// Keeps running the looper for another 1.5 seconds of wall-clock time, so that a sixth
		// retry falling in that span would be counted.
		long end = System.currentTimeMillis() + 1500;
		AppTestSupport.idleUntil(() -> System.currentTimeMillis() > end);
		assertEquals(5, count("getOpenNotification", "planId", "999"));
	}

	@Test
	public void messageOfTheOtherChannelIsDropped() {
		// The channel VP differs from the stored NP, so the receiver posts nothing.
		passThrough("{\"title\":\"Romance picks\",\"type\":7,\"channelCode\":\"VP\",\"category\":\"romance\","
				+ "\"name\":\"Romance\",\"planId\":103}");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Checks every notification, not only the one under PUSH_NOTIFICATION_ID, so a post under
		// any other id would also fail the test.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}
}
