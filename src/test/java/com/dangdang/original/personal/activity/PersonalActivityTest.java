/*
 * Exercises the Me tab hub: its entry labels when signed out, the balances and nickname editing
 * when signed in, picking, cropping and uploading a head photo, and logging out. Several steps end
 * in a server reply, so the tests wait for the resulting text, toast or account state rather than
 * reading it at once. Each test resets singletons afterwards.
 */
package com.dangdang.original.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.AppTestSupport.Messages;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.network.request.GetUserInfoRequest;
import com.dangdang.original.personal.domain.PersonalUser;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.personal.PersonalTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	/**
	 * Types the nickname into the hub's nickname field and taps save. The field is focused first,
	 * as it would be when a user edits it.
	 */
	private static void save(PersonalActivity personal, String nickname) {
		EditText edit = (EditText) personal.findViewById(R.id.nickName_meg);
		edit.requestFocus();
		edit.setText(nickname);
		AppTestSupport.nextClick();
		personal.findViewById(R.id.save_nickname_text).performClick();
	}

	@Test
	public void signedOutHubEntriesAreLabelled() {
		final PersonalActivity personal = PersonalTestSupport.meTab();
		// Each of these 15 entries must be laid out with a height above zero and must show some
		// text.
		for (int id : new int[] { R.id.btn_show_dialog, R.id.btn_opt_retry, R.id.update_infomation, R.id.recharge_history,
				R.id.buy_month, R.id.buy_change, R.id.buy_list, R.id.top_gift, R.id.favourite, R.id.worship,
				R.id.my_barrage_comment, R.id.following, R.id.myComment, R.id.wallet, R.id.offline_text }) {
			final View entry = personal.findViewById(id);
			assertTrue(AppTestSupport.idleUntil(() -> entry.getHeight() > 0));
			assertFalse(AppTestSupport.texts(entry).isEmpty());
		}
		// When signed out, the disconnect area holds exactly one text, the sign-in label.
		assertEquals("[Sign in]", AppTestSupport.texts(personal.findViewById(R.id.pro_disconnect)).toString());
	}

	@Test
	public void hubShowsTheAccountAndANewNickname() throws Exception {
		PersonalTestSupport.signIn("nina");
		// Before the hub loads, the account is given 30 main and 5 sub balance on the server, so
		// the figures shown come from the server's reply.
		AppTestSupport.server().grantBalance(AccountManager.getInstance().getUserId(), 30, 5);
		final PersonalActivity personal = PersonalTestSupport.meTab();
		final TextView main = (TextView) personal.findViewById(R.id.mainBalance_value);
		assertTrue(AppTestSupport.idleUntil(() -> "30".equals(main.getText().toString())));
		// The sub balance and nickname are read only after every pending request and its
		// follow-ups are done.
		PersonalTestSupport.settle();
		assertEquals("5", ((TextView) personal.findViewById(R.id.subBalance_value)).getText().toString());
		assertEquals("nina", ((TextView) personal.findViewById(R.id.nickName_meg)).getText().toString());

		// A 13-character nickname is refused at once, without waiting, with the tip toast, while
		// the 10-character name below goes through.
		save(personal, "Thirteen char");
		assertEquals(personal.getString(R.string.nickname_tip), ShadowToast.getTextOfLatestToast());

		save(personal, "Nina Reads");
		final String changed = personal.getString(R.string.resolve_success);
		// The success toast follows the server's reply, so the test waits for it. After that, the
		// field and the stored user both hold the new name.
		assertTrue(AppTestSupport.idleUntil(() -> changed.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("Nina Reads", ((TextView) personal.findViewById(R.id.nickName_meg)).getText().toString());
		assertEquals("Nina Reads", AccountManager.getInstance().getUser().getNickname());
	}

	@Test
	public void pickedPhotoIsCroppedAndUploaded() throws Exception {
		PersonalTestSupport.signIn("olga");
		PersonalActivity personal = PersonalTestSupport.meTab();
		Activity main = personal.getParent();
		personal.findViewById(R.id.user_image).performClick();
		AppTestSupport.nextClick();
		View pick = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo);
		pick.performClick();
		// The hub sits in a tab, so its picker request is recorded on the parent main activity.
		IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());

		// Returning a picked image makes the hub start a crop for a result.
		PersonalTestSupport.returnResult(personal, picker.requestCode, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// A 150 by 150 bitmap in the data extra is the cropped picture the hub then uploads.
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xff3366cc);
		PersonalTestSupport.returnResult(personal, crop.requestCode, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertTrue(AppTestSupport.idleUntil(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast())));
		// the server now names the uploaded picture as the account's avatar
		Messages messages = new Messages();
		DDOriginalApp.getApp().sendRequest(new GetUserInfoRequest("", messages), "test");
		PersonalUser user = (PersonalUser) messages.await(120).obj;
		assertTrue(user.getUserImgUrl().contains("/imghead/u" + AccountManager.getInstance().getUserId() + "_"));
	}

	@Test
	public void logoutClearsTheUser() throws Exception {
		PersonalTestSupport.signIn("pat");
		// The token is kept before logout so the server can be asked afterwards whether it still
		// maps to a customer.
		String token = AccountManager.getInstance().getToken();
		PersonalActivity personal = PersonalTestSupport.meTab();
		personal.findViewById(R.id.btn_unbind).performClick();
		assertTrue(AppTestSupport.idleUntil(() -> !AccountManager.getInstance().isLoggedIn()));
		assertNull(AppTestSupport.server().custIdOf(token));
		// After logout the hub shows the sign-in area again and hides the account box.
		assertEquals(View.VISIBLE, personal.findViewById(R.id.pro_disconnect).getVisibility());
		assertEquals(View.GONE, personal.findViewById(R.id.personal_personalbox).getVisibility());
	}
}
