/*
 * Tests the award records screen and the lucky-draw prize screen for a signed-in account. Records
 * come from the server, and each list counts one extra item for its footer, so two records give a
 * count of 3. The lucky screen shows its prizes in three tabs whose fragments replace each other,
 * so the shown list is looked up again after each tab change.
 */
package com.dangdang.original.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;
import com.dangdang.original.common.ui.ScrollTitleView;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.personal.adapter.PersonalAwardRecordsAdapter;
import com.dangdang.original.personal.domain.AwardRecord;
import com.dangdang.original.reader.activity.ReadMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Award (gift) records and the lucky-draw prizes. */
@RunWith(RobolectricTestRunner.class)
public class PersonalAwardRecordActivityTest {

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
	public void awardRecordsListed() throws Exception {
		PersonalTestSupport.signIn("amy");
		PersonalActivity personal = PersonalTestSupport.meTab();
		personal.findViewById(R.id.top_gift).performClick();
		PersonalAwardRecordActivity awards = (PersonalAwardRecordActivity) PersonalTestSupport.startScreen(personal.getParent(), PersonalAwardRecordActivity.class);
		final ListView list = (ListView) awards.findViewById(R.id.list_view);
		assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 2 + 1)); // and the footer
		assertEquals("A free book: The Lantern Road", ((AwardRecord) list.getAdapter().getItem(0)).getPrizeName());
		TextView date = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.awardRecordsItem_dateTV);
		// Each record's date must be formatted as a four-digit year, month and day, then hours and
		// minutes. The assertion message gives the actual text if it fails.
		assertTrue(date.getText().toString(), date.getText().toString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
	}

	@Test
	public void aPrizeNamedWithBracketsIsListed() throws Exception {
		PersonalTestSupport.signIn("amy");
		PersonalActivity personal = PersonalTestSupport.meTab();
		personal.findViewById(R.id.top_gift).performClick();
		PersonalAwardRecordActivity awards = (PersonalAwardRecordActivity) PersonalTestSupport.startScreen(personal.getParent(), PersonalAwardRecordActivity.class);
		final ListView list = (ListView) awards.findViewById(R.id.list_view);
		assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 2 + 1));
		// the server keeps no such prize: the record goes to the screen's adapter
		AwardRecord map = new AwardRecord();
		// The record is built by hand as a chapter prize from activity type 1 with amount 1. It is
		// set on the adapter wrapped inside the list's header-and-footer adapter.
		map.setActivityType(1);
		map.setPrizeType(AwardRecord.TYPE_CHAPTER);
		map.setPrizeName("Map (2nd ed.)");
		map.setAmount(1);
		((PersonalAwardRecordsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).setRecords(Arrays.asList(map));
		TextView content = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.awardRecordsItem_contentTV);
		// The line is a fixed prefix, a tab and then the prize name unchanged, so the parentheses
		// in the name stay as typed.
		assertEquals("福袋抽奖：获得\tMap (2nd ed.)", content.getText().toString());
	}

	/**
	 * The list lives in the current fragment of the lucky screen's group, so it changes with each
	 * tab.
	 */
	private static ListView shownList(PersonalLuckyActivity lucky) {
		return (ListView) lucky.fragmentGroup.getCurrentFragment().getView().findViewById(R.id.ui_listview);
	}

	@Test
	public void luckyPrizesByTabAndAPrizeBookOpens() throws Exception {
		PersonalTestSupport.signIn("amy");
		PersonalActivity personal = PersonalTestSupport.meTab(); // the first run shelves The Lantern Road
		final PersonalLuckyActivity lucky = Robolectric.buildActivity(PersonalLuckyActivity.class,
				new Intent(personal, PersonalLuckyActivity.class)).setup().get();
		// unused prizes: the book won in a draw, already on the shelf, so it opens in the reader
		assertTrue(AppTestSupport.idleUntil(() -> shownList(lucky).getAdapter().getCount() == 1 + 1));
		ListView list = shownList(lucky);
		AppTestSupport.nextClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.awardRecordsItem_ActionTV).performClick();
		final Intent[] read = new Intent[1];
		// The one-element array lets the lambda keep the intent it found for the check below.
		assertTrue(AppTestSupport.idleUntil(() -> (read[0] = PersonalTestSupport.started(lucky, ReadMainActivity.class)) != null));
		// The reader is opened with the prize book's media id.
		assertEquals("1001", read[0].getStringExtra("intent_key_mediaid"));

		// used: the lucky bags won
		ScrollTitleView titles = (ScrollTitleView) lucky.findViewById(R.id.a_bell_title_bar);
		((ViewGroup) ReflectionHelpers.getField(titles, "tabLayout")).getChildAt(1).performClick();
		// The second tab child is the used tab: its single prize plus the footer again makes 2.
		assertTrue(AppTestSupport.idleUntil(() -> shownList(lucky).getAdapter().getCount() == 1 + 1));
		assertEquals("4001", ((AwardRecord) shownList(lucky).getAdapter().getItem(0)).getPrizeId());
		// due: none
		((ViewGroup) ReflectionHelpers.getField(titles, "tabLayout")).getChildAt(2).performClick();
		// On the third tab nothing is due, so the fragment shows its empty view instead of rows.
		assertTrue(AppTestSupport.idleUntil(() -> {
			View empty = lucky.fragmentGroup.getCurrentFragment().getView().findViewById(R.id.ui_empty);
			return empty.getVisibility() == View.VISIBLE;
		}));
	}
}
