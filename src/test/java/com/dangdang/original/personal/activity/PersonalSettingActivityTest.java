/*
 * Checks the settings screen reached from the me tab. It covers row presence and switch defaults,
 * switches that persist into a new activity, and image cache clearing. It also covers binding and
 * unbinding the share account, the about and policy screens with an upgrade check, the recommended
 * app download, and a two-finger gesture that opens the environment switch only in test builds.
 * Every test except the read-back check opens settings through settings(), which clicks
 * btn_show_dialog on the me tab and starts PersonalSettingActivity from the tab's parent.
 */
package com.dangdang.original.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dangdang.ddsharesdk.sinaapi.WeiboDialog;
import com.dangdang.ddsharesdk.util.PreferenceUtil;
import com.dangdang.original.AppTestSupport;
import com.dangdang.original.OriginalConfig;
import com.dangdang.original.R;
import com.dangdang.original.UpgradeActivity;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.personal.PersonalTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PersonalSettingActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		// environmentSwitchOnlyInTestBuilds sets this static to true, so it is put back to false
		// here for the tests that follow.
		ReflectionHelpers.setStaticField(OriginalConfig.class, "isTestEnv", false);
		AppTestSupport.resetSingletons();
	}

	private static PersonalSettingActivity settings() {
		PersonalActivity personal = PersonalTestSupport.meTab();
		personal.findViewById(R.id.btn_show_dialog).performClick();
		return (PersonalSettingActivity) PersonalTestSupport.startScreen(personal.getParent(), PersonalSettingActivity.class);
	}

	/**
	 * Each switch keeps its state in a private checked field, read reflectively; the generic
	 * getField result is unboxed to boolean.
	 */
	private static boolean checked(PersonalSettingActivity settings, int id) {
		return ReflectionHelpers.getField(settings.findViewById(id), "checked");
	}

	@Test
	public void switchesAreSavedAndReadBack() {
		PersonalSettingActivity settings = settings();
		// Every row must be laid out with a nonzero height and must show some text.
		for (int id : new int[] { R.id.personal_setting_prestrain_set_row, R.id.personal_setting_notify_set_row,
				R.id.personal_setting_push_set_row, R.id.personal_setting_recommend_app_row, R.id.personal_setting_about_row,
				R.id.personal_setting_sina_text_row, R.id.personal_setting_clear_cache }) {
			final View row = settings.findViewById(id);
			assertTrue(AppTestSupport.idleUntil(() -> row.getHeight() > 0));
			assertFalse(AppTestSupport.texts(row).isEmpty());
		}
		// Defaults: the preload switch is off, and the notify and push switches are on.
		assertFalse(checked(settings, R.id.personal_setting_prestrain_set_switch));
		assertTrue(checked(settings, R.id.personal_setting_notify_set_switch));
		assertTrue(checked(settings, R.id.personal_setting_push_set_switch));
		// Clicking a row toggles its switch.
		settings.findViewById(R.id.personal_setting_prestrain_set_row).performClick();
		settings.findViewById(R.id.personal_setting_notify_set_row).performClick();
		settings.findViewById(R.id.personal_setting_push_set_row).performClick();
		// Back is pressed before the config is read, and afterwards the preload setting must be
		// on.
		settings.onBackPressed();
		assertTrue(OriginalConfigManager.getInstance().isPrestrainSwitchOn());

		// An activity built from scratch must read the toggled values back, so each switch is now
		// the reverse of its default.
		PersonalSettingActivity again = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
		assertTrue(checked(again, R.id.personal_setting_prestrain_set_switch));
		assertFalse(checked(again, R.id.personal_setting_notify_set_switch));
		assertFalse(checked(again, R.id.personal_setting_push_set_switch));
	}

	@Test
	public void imageCacheIsCleared() throws Exception {
		// A file is placed in the image cache directory before settings open, so the clear action
		// has something to delete.
		File cache = new File(DDFileManager.getImageCachePath());
		cache.mkdirs();
		new File(cache, "cover.png").createNewFile();
		PersonalSettingActivity settings = settings();
		settings.findViewById(R.id.personal_setting_clear_cache).performClick();
		final String done = settings.getString(R.string.clean_success);
		// The clean_success toast is awaited before the file is checked, since the clearing may
		// finish later.
		assertTrue(AppTestSupport.idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(new File(cache, "cover.png").exists());
	}

	@Test
	public void sinaBindingCancelledByTheStandIn() {
		PersonalSettingActivity settings = settings();
		settings.findViewById(R.id.personal_setting_sina_text_row).performClick();
		// With no binding stored, tapping the share row opens a WeiboDialog. Its WebView client is
		// then fed its own last loaded URL, and the dialog must close with the state text still at
		// personal_sina_bind.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WeiboDialog);
		WebView web = AppTestSupport.find(dialog.getWindow().getDecorView(), WebView.class);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl());
		assertFalse(dialog.isShowing());
		assertEquals(settings.getString(R.string.personal_sina_bind),
				((TextView) settings.findViewById(R.id.personal_setting_share_state)).getText().toString());
	}

	@Test
	public void sinaUnbindOnlyOnConfirm() {
		// a binding kept from an earlier Weibo sign-in
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		// getInstance is called first with the application context, then the static puts store a
		// token that expires an hour from now (3600000 ms).
		PreferenceUtil.putString("access_token", "token");
		PreferenceUtil.putLong("expires_in", System.currentTimeMillis() + 3600000L);
		PreferenceUtil.putString("name", "weiboer");
		PersonalSettingActivity settings = settings();
		TextView state = (TextView) settings.findViewById(R.id.personal_setting_share_state);
		assertEquals(settings.getString(R.string.personal_sina_has_bind), state.getText().toString());

		settings.findViewById(R.id.personal_setting_sina_text_row).performClick();
		// Cancel leaves the binding in place.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertEquals(settings.getString(R.string.personal_sina_has_bind), state.getText().toString());

		settings.findViewById(R.id.personal_setting_sina_text_row).performClick();
		// Only confirm_unbind clears the binding, which turns the state text back to
		// personal_sina_bind.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_unbind).performClick();
		assertEquals(settings.getString(R.string.personal_sina_bind), state.getText().toString());
	}

	@Test
	public void aboutShowsPolicyAndFindsAnUpgrade() throws Exception {
		PersonalSettingActivity settings = settings();
		settings.findViewById(R.id.personal_setting_about_row).performClick();
		final PersonalAboutActivity about = (PersonalAboutActivity) PersonalTestSupport.startScreen(settings, PersonalAboutActivity.class);
		about.findViewById(R.id.btn_policy).performClick();
		PersonalPolicyActivity policy = (PersonalPolicyActivity) PersonalTestSupport.startScreen(about, PersonalPolicyActivity.class);
		// The policy screen loads a page bundled in the app's assets.
		assertEquals("file:///android_asset/newabout.html",
				shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());

		// publishUpgrade returns the version published before. The finally block restores it even
		// if an assertion fails, so other tests see the old value.
		String published = AppTestSupport.server().publishUpgrade("9.9.0");
		try {
			AppTestSupport.nextClick();
			about.findViewById(R.id.btn_upgrade).performClick();
			// A newer published version makes the upgrade button start UpgradeActivity once the
			// check returns.
			assertTrue(AppTestSupport.idleUntil(() -> PersonalTestSupport.started(about, UpgradeActivity.class) != null));
		} finally {
			AppTestSupport.server().publishUpgrade(published);
		}
	}

	@Test
	public void recommendedAppIsListedAndDownloaded() {
		PersonalSettingActivity settings = settings();
		settings.findViewById(R.id.personal_setting_recommend_app_row).performClick();
		final PersonalRecommendAppActivity apps = (PersonalRecommendAppActivity) PersonalTestSupport.startScreen(settings, PersonalRecommendAppActivity.class);
		final ListView list = (ListView) apps.findViewById(R.id.list_view);
		// The list holds exactly one app and no footer row.
		assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1));
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(AppTestSupport.texts(row).contains("Harbor Notes"));
		row.findViewById(R.id.action).performClick();
		// The tap must end in an installer intent typed as an Android package archive; peek leaves
		// that intent queued.
		assertTrue(AppTestSupport.idleUntil(() -> {
			Intent install = shadowOf(apps).peekNextStartedActivity();
			return install != null && "application/vnd.android.package-archive".equals(install.getType());
		}));
		// getNextStartedActivity takes the same intent, and the file it points to must not be
		// empty.
		assertTrue(new File(shadowOf(apps).getNextStartedActivity().getData().getPath()).length() > 0);
	}

	@Test
	public void environmentSwitchOnlyInTestBuilds() {
		PersonalSettingActivity settings = settings();
		// With isTestEnv false, the gesture starts nothing.
		swipeUpWithTwoFingers(settings);
		assertNull(PersonalTestSupport.started(settings, SwitchEnvironmentActivity.class));

		// Once the static flag is true, the same gesture opens SwitchEnvironmentActivity.
		ReflectionHelpers.setStaticField(OriginalConfig.class, "isTestEnv", true);
		swipeUpWithTwoFingers(settings);
		Intent intent = PersonalTestSupport.started(settings, SwitchEnvironmentActivity.class);
		assertNotNull(intent);
		SwitchEnvironmentActivity env = Robolectric.buildActivity(SwitchEnvironmentActivity.class, intent).setup().get();
		// Choosing the online environment finishes the screen and rewrites both API base URLs in
		// OriginalConfig.
		env.findViewById(R.id.tv_online_env).performClick();
		assertTrue(env.isFinishing());
		assertEquals("http://ebook.example/media/api.go?", OriginalConfig.mediaApiUrl);
		assertEquals("http://ebook.example/mobile/api2.do?", OriginalConfig.mobileApiUrl);
	}

	private static void swipeUpWithTwoFingers(PersonalSettingActivity settings) {
		// Both fingers go down at y 500, move to 300 and lift, which is a 200-pixel upward swipe.
		// The pointer-2 actions mark the second finger going down and up.
		settings.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_2_DOWN, 500));
		settings.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 300));
		settings.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_2_UP, 300));
	}

	private static MotionEvent twoFingers(int action, float y) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// The fingers sit side by side at x 100 and 200 with the same y, so only the vertical
			// position changes between events.
			coords[i].x = 100 + 100 * i;
			coords[i].y = y;
		}
		// Down time and event time are 0, and meta state, button state, device id, edge flags,
		// source and flags are 0. Both precisions are 1.
		return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
