/*
 * Tests the free-coin drop screen against the test server. After a first run, five drops are
 * scheduled for the server's current day, and the first drop screen starts a minute after launch
 * and closes itself when left untouched. A tap needs sign-in; it then shows and broadcasts the
 * coins the server grants and keeps the screen open. A drop past the server's daily limit closes
 * with a toast and marks the day as used up. nextDrop drains the started-activity queue to find a
 * drop intent.
 */
package com.dangdang.original.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.zframework.utils.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Free coins: the day's drops scheduled from the app's start, a drop's tap, its closing. */
@RunWith(RobolectricTestRunner.class)
public class AndGoldActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	/** The drop AndGoldManager opened last, or null. */
	private static Intent nextDrop() {
		Application app = RuntimeEnvironment.getApplication();
		// Walks the queue of started activities and returns the first AndGoldActivity intent, not
		// the last. Each intent it skips is consumed, so a later call only sees starts that happen
		// after this one.
		for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
			if (AndGoldActivity.class.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void dropsAreScheduledForTheServerDayAndCloseThemselves() {
		AppTestSupport.firstRun(R.id.male);
		final SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("ddoriginal_and_gold_config", 0);
		// Waits until the schedule is stored: the stored size must reach 5, the number of drops
		// expected for one day.
		assertTrue(AppTestSupport.idleUntil(() -> config.getInt("AND_GOLD_DATEsize", 0) == 5));
		// The schedule is dated with the server's time formatted yyyy-MM-dd, not with the device
		// clock.
		assertEquals(DateUtil.formatDate(OriginalConfigManager.getInstance().getServerTime(), "yyyy-MM-dd"),
				config.getString("AND_GOLD_DATE", ""));

		// the day's first drop a minute after the start
		nextDrop();
		// The bare nextDrop call above discards every earlier start, so the intent found after
		// advancing 61 seconds is the one fired by the one-minute timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		Intent drop = nextDrop();
		// This is the day's first drop, so its count extra is 1.
		assertEquals(1, drop.getIntExtra("EXTRA_AND_GOLD_COUNT", 0));
		Activity gold = Robolectric.buildActivity(AndGoldActivity.class, drop).setup().get();
		// The untapped drop is still open after 5 seconds of simulated time and must be finishing
		// after 6 more (11 in all), which places its self-closing delay between 5 and 11 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(gold.isFinishing());
		// untouched, it goes away by itself
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(gold.isFinishing());
	}

	@Test
	public void tapTakesTheDropAsTheServerAnswers() throws Exception {
		// Builds the drop intent directly with count 1 instead of waiting for the scheduler.
		Intent drop = new Intent(RuntimeEnvironment.getApplication(), AndGoldActivity.class).putExtra("EXTRA_AND_GOLD_COUNT", 1);
		final Activity gold = Robolectric.buildActivity(AndGoldActivity.class, drop).setup().get();
		assertEquals(View.GONE, gold.findViewById(R.id.rl_show_gotten_golds).getVisibility());
		gold.findViewById(R.id.img_click_view).performClick();
		// Tapping while signed out starts the login screen instead of taking the coins.
		Activity login = AppTestSupport.startNext(gold);
		assertTrue(login instanceof LoginActivity);
		assertTrue(PersonalTestSupport.signInOn((LoginActivity) login, "goldie"));

		// Sets the server's daily free-coin limit to 1 and keeps the old value, which the finally
		// block restores even when an assertion fails.
		int drops = AppTestSupport.server().setDailyFreeCoins(1);
		try {
			gold.findViewById(R.id.img_click_view).performClick();
			// The server grants 0 coins for this drop, and the count is shown with its unit
			// suffix; the splash hides and the gotten-coins panel appears.
			assertTrue(AppTestSupport.idleUntil(() -> "0铃铛".equals(((TextView) gold.findViewById(R.id.tv_golds_count)).getText().toString())));
			assertEquals(View.GONE, gold.findViewById(R.id.rl_golds_splash).getVisibility());
			assertEquals(View.VISIBLE, gold.findViewById(R.id.rl_show_gotten_golds).getVisibility());
			Intent told = null;
			// Keeps the last gold broadcast; its coin extra must equal the 0 shown, and a missing
			// broadcast fails on the null.
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if ("android.original.broadcast.get.gold".equals(i.getAction())) {
					told = i;
				}
			}
			assertEquals(0, told.getIntExtra("EXTRA_AND_COINS_NUMBER", -1));
			// a tapped drop stays until closed
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
			assertFalse(gold.isFinishing());

			// the day's second drop is over the server's limit: it closes, and no more come today
			final Activity second = Robolectric.buildActivity(AndGoldActivity.class,
					new Intent(drop).putExtra("EXTRA_AND_GOLD_COUNT", 2)).setup().get();
			// With the limit at 1, this second drop's tap is refused: the screen finishes, shows
			// the server's message and stores the over-limit flag in the drop config.
			second.findViewById(R.id.img_click_view).performClick();
			assertTrue(AppTestSupport.idleUntil(() -> second.isFinishing()));
			assertEquals("daily free coin limit reached", ShadowToast.getTextOfLatestToast());
			assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("ddoriginal_and_gold_config", 0)
					.getBoolean("KEY_IS_OVER_AND_GOLD_COUNT_TODAY", false));
		} finally {
			AppTestSupport.server().setDailyFreeCoins(drops);
		}
	}
}
