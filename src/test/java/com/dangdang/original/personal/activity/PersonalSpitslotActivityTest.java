/*
 * Checks the user's barrage comment list. Twelve comments are posted to one chapter range through
 * AddBarrageRequest. The list must then show the newest ten, append the older two on a pull-up,
 * drop a deleted comment, and reload from the newest on a pull-down. The assertions read
 * slot.spitslotAdapter directly, so the counts hold comments only, with no footer row.
 */
package com.dangdang.original.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.AppTestSupport.Messages;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.network.request.AddBarrageRequest;
import com.dangdang.original.network.request.QueryCustBarrageCommentListsRequest;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.personal.domain.BarrageComment;
import com.dangdang.original.personal.domain.BarrageCommentHolder;
import com.dangdang.original.reader.domain.Barrage;
import com.dangdang.original.reader.domain.BarrageKey;
import com.dangdang.original.reader.domain.BarragePointKey;
import com.dangdang.zframework.view.pulltorefresh.PullToRefreshBase;
import com.dangdang.zframework.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PersonalSpitslotActivityTest {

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
	 * Every comment goes to the same book, chapter and character range 0 to 30, and is posted
	 * non-anonymously, so only the content differs.
	 */
	private static void addBarrage(String content) {
		BarragePointKey point = new BarragePointKey();
		point.setMediaId("1001");
		point.setChapterId("100101");
		point.setEndIndex(30);
		Barrage barrage = new Barrage();
		barrage.setMediaId("1001");
		barrage.setChapterId("100101");
		barrage.setCharacterStartIndex(0);
		barrage.setCharacterEndIndex(30);
		barrage.setContent(content);
		barrage.setIsAnonymous("0");
		Messages messages = new Messages();
		DDOriginalApp.getApp().sendRequest(new AddBarrageRequest(point, new BarrageKey(), barrage, messages), "test");
		// The awaited 303 message must carry Boolean.TRUE.
		assertEquals(Boolean.TRUE, messages.await(303).obj);
	}

	@Test
	public void commentsPagedAndDeleted() throws Exception {
		PersonalTestSupport.signIn("fred");
		// Twelve posts give one page of ten plus two more, with note12 the newest.
		for (int i = 1; i <= 12; i++) {
			addBarrage("note" + i);
		}
		PersonalActivity personal = PersonalTestSupport.meTab();
		personal.findViewById(R.id.my_barrage_comment).performClick();
		final PersonalSpitslotActivity slot = (PersonalSpitslotActivity) PersonalTestSupport.startScreen(personal.getParent(), PersonalSpitslotActivity.class);
		final PullToRefreshListView pull = AppTestSupport.find(slot.getWindow().getDecorView(), PullToRefreshListView.class);
		final ListView list = pull.getRefreshableView();
		assertTrue(AppTestSupport.idleUntil(() -> slot.spitslotAdapter.getCount() == 10));
		// Newest first, so note12 leads.
		assertEquals("note12", ((BarrageComment) slot.spitslotAdapter.getItem(0)).getContent());

		// pulled up: the older ones
		PullToRefreshBase.OnRefreshListener listener = ReflectionHelpers.getField(pull, "onRefreshListener");
		// The private refresh listener is called directly in place of a drag.
		listener.onPullUpToRefresh();
		assertTrue(AppTestSupport.idleUntil(() -> slot.spitslotAdapter.getCount() == 12));
		// The last index, 11, holds the oldest comment, note1.
		assertEquals("note1", ((BarrageComment) slot.spitslotAdapter.getItem(11)).getContent());

		// deleted through the dialog
		AppTestSupport.nextClick();
		// The star view on the first row opens the delete dialog, and its first button confirms
		// the delete.
		slot.spitslotAdapter.getView(0, null, list).findViewById(R.id.star).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_first_button).performClick();
		// note12 is gone, and note11 now leads.
		assertTrue(AppTestSupport.idleUntil(() -> slot.spitslotAdapter.getCount() == 11));
		assertEquals("note11", ((BarrageComment) slot.spitslotAdapter.getItem(0)).getContent());

		// pulled down: reloaded from the newest
		listener.onPullDownToRefresh();
		// A pull-down replaces the eleven rows with a fresh first page of ten.
		assertTrue(AppTestSupport.idleUntil(() -> slot.spitslotAdapter.getCount() == 10));
		Messages messages = new Messages();
		// A direct query to the server shows that the deletion reached it, not only the adapter.
		DDOriginalApp.getApp().sendRequest(new QueryCustBarrageCommentListsRequest("DOWN", "", messages), "test");
		assertEquals("note11", ((BarrageCommentHolder) messages.await(120).obj).getBarrageCommentList().get(0).getContent());
	}
}
