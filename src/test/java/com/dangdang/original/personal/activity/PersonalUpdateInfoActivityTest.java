/*
 * Checks the profile edit screen. After sign-in the screen shows the nickname, and the gender
 * dialog offers three choices and saves the female one to the account. A changed nickname is then
 * sent, confirmed by a toast, and shown back on the me tab.
 */
package com.dangdang.original.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.personal.PersonalTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalUpdateInfoActivityTest {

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
	public void sexIsKeptAndNicknameChanged() throws Exception {
		PersonalTestSupport.signIn("sven");
		PersonalActivity personal = PersonalTestSupport.meTab();
		PersonalTestSupport.settle();
		personal.findViewById(R.id.update_infomation).performClick();
		final PersonalUpdateInfoActivity info = (PersonalUpdateInfoActivity) PersonalTestSupport.startScreen(personal.getParent(), PersonalUpdateInfoActivity.class);
		EditText nickname = (EditText) info.findViewById(R.id.update_info_nickname_edittext);
		// The nickname field starts with the signed-in account's nickname.
		assertEquals("sven", nickname.getText().toString());

		// The avatar layout opens the gender dialog. Its three options share the female row's
		// parent, whose texts are read in order.
		info.findViewById(R.id.update_info_avatar_layout).performClick();
		assertEquals("[Female, Male, Prefer not to say]",
				AppTestSupport.texts((View) ShadowDialog.getLatestDialog().findViewById(R.id.rl_female_layout).getParent()).toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_female_layout).performClick();
		// The account stores the value 女, while the screen label reads Female.
		assertEquals("女", AccountManager.getInstance().getSex());
		assertEquals("Female", ((TextView) info.findViewById(R.id.update_info_gender_text_view)).getText().toString());

		// The field is focused and edited before the clear button is pressed, and that press sends
		// the new nickname.
		nickname.requestFocus();
		nickname.setText("Sven Sails");
		AppTestSupport.nextClick();
		info.findViewById(R.id.update_info_nickname_text_view_clear).performClick();
		final String changed = info.getString(R.string.warn_nickname_change_success);
		assertTrue(AppTestSupport.idleUntil(() -> changed.equals(ShadowToast.getTextOfLatestToast())));
		// Both the account and the me tab must show the new nickname, so the change reaches beyond
		// this screen.
		assertEquals("Sven Sails", AccountManager.getInstance().getUser().getNickname());
		assertEquals("Sven Sails", ((TextView) personal.findViewById(R.id.nickName_meg)).getText().toString());
	}
}
