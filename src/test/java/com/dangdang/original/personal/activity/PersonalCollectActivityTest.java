/*
 * Tests the favourites screen. Two books saved through the store-up request appear in its list, a
 * tap opens the book's detail screen, and the delete button removes a book on the server too. The
 * second tab shows the finds page with a pull-to-refresh list. The screen's fragment group is read
 * by reflection, and its current fragment and view are waited for because they can be null at
 * first.
 */
package com.dangdang.original.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.AppTestSupport.Messages;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseFragmentGroup;
import com.dangdang.original.common.ui.ScrollTitleView;
import com.dangdang.original.network.request.StoreUpListRequest;
import com.dangdang.original.personal.PersonalTestSupport;
import com.dangdang.original.store.activity.StoreBookDetailActivity;
import com.dangdang.original.store.domain.StoreBook;
import com.dangdang.original.store.domain.StoreSaleListHolder;
import com.dangdang.zframework.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PersonalCollectActivityTest {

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
	 * Saves saleId as a favourite directly through the app's request queue. It fails unless the
	 * reply carries code 120.
	 */
	private static void storeUp(String saleId) {
		Messages messages = new Messages();
		DDOriginalApp.getApp().sendRequest(new StoreUpListRequest("media", "save", saleId, messages), "test");
		assertEquals(120, messages.await(120, 119).what);
	}

	@Test
	public void favouritesListedAndRemoved() throws Exception {
		PersonalTestSupport.signIn("gwen");
		storeUp("2003");
		storeUp("2006");
		PersonalActivity personal = PersonalTestSupport.meTab();
		personal.findViewById(R.id.favourite).performClick();
		PersonalCollectActivity collect = (PersonalCollectActivity) PersonalTestSupport.startScreen(personal.getParent(), PersonalCollectActivity.class);
		final OriginalBaseFragmentGroup group = ReflectionHelpers.getField(collect, "fragmentGroup");
		final ListView[] books = new ListView[1];
		// The fragment and its view can be null at first. The list counts two books plus the
		// footer.
		assertTrue(AppTestSupport.idleUntil(() -> group.getCurrentFragment() != null && group.getCurrentFragment().getView() != null
				&& (books[0] = (ListView) group.getCurrentFragment().getView().findViewById(R.id.ui_listview)).getAdapter().getCount() == 2 + 1));
		StoreBook first = (StoreBook) books[0].getAdapter().getItem(0);

		// a tap opens the book
		books[0].getAdapter().getView(0, null, books[0]).performClick();
		// The detail screen receives the tapped book's sale id as its extra.
		assertEquals(first.getSaleId(), PersonalTestSupport.started(collect, StoreBookDetailActivity.class).getStringExtra("EXTRA_SALE_ID"));

		// removed
		books[0].getAdapter().getView(0, null, books[0]).findViewById(R.id.delete_btn).performClick();
		// After the delete, the list drops to one book plus the footer.
		assertTrue(AppTestSupport.idleUntil(() -> books[0].getAdapter().getCount() == 1 + 1));
		Messages messages = new Messages();
		// Asking the server for the list again shows that the delete reached the server, not just
		// the adapter.
		DDOriginalApp.getApp().sendRequest(new StoreUpListRequest("media", "get", 0, 9, messages), "test");
		StoreSaleListHolder left = (StoreSaleListHolder) messages.await(120).obj;
		assertEquals(1, left.getSaleList().size());

		// the finds page
		ScrollTitleView titles = (ScrollTitleView) collect.findViewById(R.id.collect_title);
		((ViewGroup) ReflectionHelpers.getField(titles, "tabLayout")).getChildAt(1).performClick();
		// The finds tab's view is searched for a pull-to-refresh list, and that list's inner list
		// must have an adapter set.
		assertTrue(AppTestSupport.idleUntil(() -> group.getCurrentFragment() != null && group.getCurrentFragment().getView() != null
				&& AppTestSupport.find(group.getCurrentFragment().getView(), PullToRefreshListView.class) != null));
		assertNotNull(AppTestSupport.find(group.getCurrentFragment().getView(), PullToRefreshListView.class).getRefreshableView().getAdapter());
	}
}
