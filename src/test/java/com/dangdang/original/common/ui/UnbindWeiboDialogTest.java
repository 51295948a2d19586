/*
 * Writes a Weibo sign-in straight into the share SDK's preferences, opens the settings from the
 * personal tab, unbinds through the dialog, and checks that both the stored token and the settings
 * rows show the unbinding.
 */
package com.dangdang.original.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dangdang.ddsharesdk.util.PreferenceUtil;
import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.personal.activity.PersonalActivity;
import com.dangdang.original.personal.activity.PersonalSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UnbindWeiboDialogTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	private static String text(Activity screen, int id) {
		// Reads a view's current text; the cast fails if the id is not a TextView.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void unbindingWeiboInSettingsClearsItsToken() {
		// what a Weibo sign-in stores (Sina's servers are not here)
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		PreferenceUtil.putString("access_token", "weibo-token");
		// The expiry is set one day (86400000 ms) ahead of now, so the settings still show the
		// account as bound when they open.
		PreferenceUtil.putLong("expires_in", System.currentTimeMillis() + 86400000L);
		PreferenceUtil.putString("name", "Weibo Amy");

		PersonalActivity personal = PersonalTestSupport.meTab();
		personal.findViewById(R.id.btn_show_dialog).performClick();
		// startNext gives the screen the button's click started, which here must be the settings.
		Activity settings = AppTestSupport.startNext(personal);
		assertTrue(settings instanceof PersonalSettingActivity);
		assertEquals("Weibo bound", text(settings, R.id.personal_setting_share_state));
		// The settings show the stored name in parentheses, while the dialog below shows it bare.
		assertEquals("(Weibo Amy)", text(settings, R.id.personal_setting_share_state_name));

		settings.findViewById(R.id.personal_setting_sina_text_row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof UnbindWeiboDialog);
		assertEquals("Weibo Amy", ((TextView) dialog.findViewById(R.id.weibo_name)).getText().toString());
		dialog.findViewById(R.id.confirm_unbind).performClick();
		// Lets the unbinding's queued work run before the dialog and the rows are checked.
		AppTestSupport.idleUntil(() -> true);

		assertFalse(dialog.isShowing());
		// The default "" means that a removed key passes this check as well as an emptied one.
		assertEquals("", PreferenceUtil.getString("access_token", ""));
		assertEquals("Bind Weibo", text(settings, R.id.personal_setting_share_state));
		// After unbinding, the name row is blank and the state row offers to bind again.
		assertEquals("", text(settings, R.id.personal_setting_share_state_name));
	}
}
