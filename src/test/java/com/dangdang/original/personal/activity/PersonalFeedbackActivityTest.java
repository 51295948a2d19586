/*
 * Tests the feedback screen reached from the hub. It covers the contact info loaded from the
 * server, refusing empty advice, sending advice, the 500-character cap on the advice field, and
 * the clear button on the contact field. Each test opens the screen through the hub's host, as a
 * tap there does.
 */
package com.dangdang.original.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;
import com.dangdang.original.personal.PersonalTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalFeedbackActivityTest {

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
	public void adviceIsSentAndEmptyAdviceRefused() throws Exception {
		PersonalActivity personal = PersonalTestSupport.meTab();
		personal.findViewById(R.id.offline_text).performClick();
		PersonalFeedbackActivity feedback = (PersonalFeedbackActivity) PersonalTestSupport.startScreen(personal.getParent(), PersonalFeedbackActivity.class);
		// the contact info came from the server (suggestion op=get)
		assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.texts(feedback.getWindow().getDecorView()).contains(
				feedback.getString(R.string.feedback_qq_prefix) + "10000")));
		((EditText) feedback.findViewById(R.id.feedback_contact_phone_email)).setText("reader@mail.example");

		AppTestSupport.nextClick();
		feedback.findViewById(R.id.btn_right).performClick();
		// With a contact but no advice, the send is refused: even after all requests settle, the
		// screen stays open.
		PersonalTestSupport.settle();
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.a_feedback_edit)).setText("More sea stories, please");
		// Once advice is typed, sending finishes the screen and shows the thanks toast.
		AppTestSupport.nextClick();
		feedback.findViewById(R.id.btn_right).performClick();
		assertTrue(AppTestSupport.idleUntil(() -> feedback.isFinishing()));
		assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adviceLongerThan500IsCut() throws Exception {
		PersonalActivity personal = PersonalTestSupport.meTab();
		personal.findViewById(R.id.offline_text).performClick();
		PersonalFeedbackActivity feedback = (PersonalFeedbackActivity) PersonalTestSupport.startScreen(personal.getParent(), PersonalFeedbackActivity.class);
		EditText advice = (EditText) feedback.findViewById(R.id.a_feedback_edit);
		// 495 characters sit just under the 500 cap, so inserting 20 makes 515. The field keeps
		// 500: the 100 characters before the insertion, the 20 inserted, and 380 of the 395 after
		// them, so 15 characters are cut.
		advice.setText("a".repeat(495));
		// 20 characters pasted in the middle, the cursor after them
		advice.setSelection(100);
		advice.getText().insert(100, "More sea stories pls");
		assertEquals("a".repeat(100) + "More sea stories pls" + "a".repeat(380), advice.getText().toString());
	}

	@Test
	public void clearButtonEmptiesTheContact() throws Exception {
		PersonalActivity personal = PersonalTestSupport.meTab();
		personal.findViewById(R.id.offline_text).performClick();
		PersonalFeedbackActivity feedback = (PersonalFeedbackActivity) PersonalTestSupport.startScreen(personal.getParent(), PersonalFeedbackActivity.class);
		EditText contact = (EditText) feedback.findViewById(R.id.feedback_contact_phone_email);
		contact.setText("reader@mail.example");
		// The clear button empties the contact field at once, without any waiting.
		feedback.findViewById(R.id.clear_button).performClick();
		assertEquals("", contact.getText().toString());
	}
}
