/*
 * Drives the store tab's four pages: recommend, rankings, categories and topics. It calls each
 * page's bridge methods directly instead of tapping inside the pages, then checks the screens
 * those calls open or the callbacks they answer. StorePage wraps the current fragment and, once
 * loaded, exposes its type, native info, data and titles. Further tests cover the channel menu,
 * which changes both the channel in OriginalConfigManager and the recommend list, and the notice
 * banner shown after a first run.
 */
package com.dangdang.original.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.AppTestSupport;
import com.dangdang.original.OriginalMainActivity;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.ui.ScrollTitleView;
import com.dangdang.original.reader.activity.ReadMainActivity;
import com.dangdang.original.store.activity.StoreActivity;
import com.dangdang.original.store.activity.StoreBookDetailActivity;
import com.dangdang.original.store.activity.StoreCategoryActivity;
import com.dangdang.original.store.activity.StoreHistorySubjectItemActivity;
import com.dangdang.original.store.activity.StoreHistorySubjectListActivity;
import com.dangdang.original.store.activity.StoreListActivity;
import com.dangdang.original.store.activity.StoreSecondCategoryActivity;
import com.dangdang.original.store.fragment.StoreTopFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The store tab: its four pages (driven through their bridge), the channel switch and the notices. */
@RunWith(RobolectricTestRunner.class)
public class StoreHomeTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	/** Taps title tab number n (from 1) of the store tab and answers the page it shows. */
	private static StorePage tab(StoreActivity store, int n) {
		ScrollTitleView titles = (ScrollTitleView) store.findViewById(R.id.store_title);
		((ViewGroup) titles.getChildAt(0)).getChildAt(n - 1).performClick();
		AppTestSupport.idleUntil(() -> true);
		// The fragment is read only after the tap, so the page returned is the one the tab now
		// shows.
		return StorePage.of(store.getFragmentGroup().getCurrentFragment());
	}

	/** The texts shown that are among these, in their order on screen. */
	private static List<String> shown(Activity activity, List<String> among) {
		// Keeps screen order and duplicates. With among [A, B, C] and screen texts [Header, A, B,
		// C, Editors' picks], the result is [A, B, C], and a title shown twice would count twice.
		List<String> out = new ArrayList<String>();
		for (String text : AppTestSupport.texts(activity.getWindow().getDecorView())) {
			if (among.contains(text)) {
				out.add(text);
			}
		}
		return out;
	}

	@Test
	public void recommendTabListsTheChannelsBooks() throws Exception {
		StoreActivity store = AppTestSupport.openStore();
		StorePage page = StorePage.of(store.getFragmentGroup().getCurrentFragment()).load();
		// The store tab opens on the recommend page. Entry 1 of nativeInfo holds the channel code,
		// which the channel test below compares with OriginalConfigManager's value.
		assertEquals("recommend", page.type);
		assertEquals("NP", page.nativeInfo.get(1));
		assertEquals(Arrays.asList("Iron Harbor", "Stars Over the Salt Flats", "The Lantern Road"), page.titles());

		AppTestSupport.nextClick();
		// The first item's saleId is sent as a tap on the first book would send it; here it is
		// 2002, Iron Harbor's sale.
		page.bridge.showBookDetail(page.items().get(0).getString("saleId"));
		assertEquals("2002", AppTestSupport.started(StoreBookDetailActivity.class).getStringExtra("EXTRA_SALE_ID"));
	}

	@Test
	public void recommendColumnOpensItsList() throws Exception {
		StoreActivity store = AppTestSupport.openStore();
		StorePage page = StorePage.of(store.getFragmentGroup().getCurrentFragment()).load();
		AppTestSupport.nextClick();
		// The page's own columnCode and name are sent, so the list that opens is this column's
		// list.
		page.bridge.showColumnList(page.data.getString("columnCode"), page.data.getString("name"));

		final StoreListActivity list = StoreScreens.open(StoreListActivity.class);
		final List<String> order = page.titles();
		// The list fills after a request. Waiting for all 3 titles and then comparing them with
		// the page's order checks that the list keeps that order.
		assertTrue(AppTestSupport.idleUntil(() -> shown(list, order).size() == 3));
		assertEquals(order, shown(list, order));
		// The column's name, Editors' picks, must be shown on the list screen.
		assertTrue(StoreScreens.texts(list).contains("Editors' picks"));
	}

	@Test
	public void bridgeAnswersShelfStatesCacheAndPictures() throws Exception {
		StoreActivity store = AppTestSupport.openStore();
		StorePage page = StorePage.of(store.getFragmentGroup().getCurrentFragment()).load();
		// the first run put book 1001 on the shelf
		page.bridge.readStates("1002,1001", "onStates");
		// callback returns the arguments the bridge passed to the named callback, and argument 0
		// is the JSON text.
		JSONObject states = JSON.parseObject(page.callback("onStates").get(0));
		assertEquals("0", states.getString("1002"));
		assertEquals("1", states.getString("1001"));

		// the page cache needs a storage card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The page's own server answer is stored under the key recommend and read back by the same
		// key.
		page.bridge.saveCacheData("recommend", page.answer);
		page.bridge.getCacheData("recommend", "onCache");
		// Both sides are parsed before comparing, so key order and spacing in the cached copy do
		// not matter.
		assertEquals(JSON.parseObject(page.answer), JSON.parseObject(page.callback("onCache").get(0)));

		String cover = page.items().get(0).getJSONArray("mediaList").getJSONObject(0).getString("coverPic");
		// The image callback gets the url first and a local file path second. A non-empty file at
		// that path shows the picture was stored.
		page.bridge.loadImage(cover, "onImage");
		List<String> image = page.callback("onImage");
		assertEquals(cover, image.get(0));
		assertTrue(new File(image.get(1)).length() > 0);

		JSONObject book = page.items().get(0).getJSONArray("mediaList").getJSONObject(0);
		AppTestSupport.nextClick();
		// The book's fields go in the order readbook takes them, sale id first, and the reader
		// must get that book's media id and title.
		page.bridge.readbook("2002", book.getString("mediaId"), book.getString("title"), book.getString("coverPic"),
				book.getString("categoryIds"), book.getString("categorys"), book.getString("authorPenname"), "0", "");
		Intent read = AppTestSupport.started(ReadMainActivity.class);
		assertEquals("1002", read.getStringExtra("intent_key_mediaid"));
		assertEquals("Iron Harbor", read.getStringExtra("intent_key_title"));
	}

	@Test
	public void rankingOpensInTheServersOrder() throws Exception {
		StoreActivity store = AppTestSupport.openStore();
		// Tab 2 holds the ranking page, whose type is ranklist.
		StorePage page = tab(store, 2).load();
		assertEquals("ranklist", page.type);
		AppTestSupport.nextClick();
		// listType and name come from the page data, the same way the column test above takes its
		// values.
		page.bridge.showRankList(page.data.getString("listType"), page.data.getString("name"));

		final StoreListActivity list = StoreScreens.open(StoreListActivity.class);
		final List<String> order = page.titles();
		// 3 titles are expected, so the wait below knows when the list is complete.
		assertEquals(3, order.size());
		assertTrue(AppTestSupport.idleUntil(() -> shown(list, order).size() == 3));
		assertEquals(order, shown(list, order));
		assertTrue(AppTestSupport.texts(list.getWindow().getDecorView()).contains("Best sellers"));
	}

	@Test
	public void categoryOpensItsSecondCategoryLists() throws Exception {
		StoreActivity store = AppTestSupport.openStore();
		StorePage page = tab(store, 3).load();
		// The categories must arrive in the order the server gives for the current channel.
		assertEquals(Arrays.asList("Fantasy", "City", "Science Fiction"), page.titles());
		AppTestSupport.nextClick();
		page.bridge.showClassificationList("np_city", "City");

		final StoreSecondCategoryActivity category = StoreScreens.open(StoreSecondCategoryActivity.class);
		assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.texts(category.getWindow().getDecorView()).contains("Iron Harbor")));
		assertTrue(AppTestSupport.texts(category.getWindow().getDecorView()).contains("City"));
	}

	@Test
	public void otherChannelsCategoriesListTheirBooks() throws Exception {
		StoreActivity store = AppTestSupport.openStore();
		StorePage page = tab(store, 3).load();
		AppTestSupport.nextClick();
		// Switching to the VP categories opens a separate StoreCategoryActivity instead of
		// reloading this tab.
		page.bridge.changeClassification("VP");

		StoreCategoryActivity other = StoreScreens.open(StoreCategoryActivity.class);
		// That activity holds its page in store_root_fragment, read through the support fragment
		// manager.
		StorePage otherPage = StorePage.of(other.getSupportFragmentManager().findFragmentById(R.id.store_root_fragment)).load();
		assertEquals("VP", otherPage.nativeInfo.get(1));
		assertEquals(Arrays.asList("Romance", "Historical"), otherPage.titles());
		AppTestSupport.nextClick();
		otherPage.bridge.showClassificationList("vp_romance", "Romance");

		final StoreSecondCategoryActivity category = StoreScreens.open(StoreSecondCategoryActivity.class);
		final List<String> books = Arrays.asList("A Garden in Winter", "Letters from the Lighthouse");
		// Only presence is checked with containsAll, not the order of the books.
		assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.texts(category.getWindow().getDecorView()).containsAll(books)));
	}

	@Test
	public void topicOpens() throws Exception {
		StoreActivity store = AppTestSupport.openStore();
		StorePage page = tab(store, 4).load();
		// Tab 4 is the topic page, whose type is dissertation.
		assertEquals("dissertation", page.type);
		assertEquals("Journeys on foot", page.titles().get(0));
		AppTestSupport.nextClick();
		page.bridge.showSubject("301", "Journeys on foot");

		StoreHistorySubjectItemActivity topic = StoreScreens.open(StoreHistorySubjectItemActivity.class);
		assertTrue(AppTestSupport.texts(topic.getWindow().getDecorView()).contains("Journeys on foot"));
		// The topic screen holds its own page in R.id.fl.
		StorePage topicPage = StorePage.of(topic.getSupportFragmentManager().findFragmentById(R.id.fl)).load();
		// the topic page gets the topic's id
		assertEquals("301", topicPage.nativeInfo.get(4));
	}

	@Test
	public void pastTopicsOpenOne() throws Exception {
		StoreActivity store = AppTestSupport.openStore();
		// The page is not loaded here before the history call is made.
		StorePage page = tab(store, 4);
		AppTestSupport.nextClick();
		page.bridge.goTopicHistory();

		final StoreHistorySubjectListActivity history = StoreScreens.open(StoreHistorySubjectListActivity.class);
		final ListView list = (ListView) history.findViewById(R.id.lv_listview);
		// At least 3 past topics are expected, and the first one is opened.
		assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3));
		View first = list.getAdapter().getView(0, null, list);
		list.performItemClick(first, 0, 0);
		Intent topic = AppTestSupport.started(StoreHistorySubjectItemActivity.class);
		// The topic screen gets the same id and title that showSubject sent in the test above.
		assertEquals("301", topic.getStringExtra("EXTRA_SUBJECT_ID"));
		assertEquals("Journeys on foot", topic.getStringExtra("EXTRA_SUBJECT_TITLE"));
	}

	@Test
	public void switchingTheChannelChangesTheRecommendList() throws Exception {
		StoreActivity store = AppTestSupport.openStore();
		StorePage.of(store.getFragmentGroup().getCurrentFragment()).load();
		// actionbar_option_button opens the channel menu as a popup, and female_choose in it
		// switches the channel to VP.
		store.findViewById(R.id.actionbar_option_button).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.female_choose).performClick();

		// The choice shows up in OriginalConfigManager right after the tap.
		assertEquals("VP", OriginalConfigManager.getInstance().getChannelType());
		// The current fragment is fetched again after the switch, so the page checked is the one
		// showing now.
		StorePage page = StorePage.of(store.getFragmentGroup().getCurrentFragment()).load();
		assertEquals("VP", page.nativeInfo.get(1));
		assertEquals(Arrays.asList("The Clockmaker's Daughter", "Letters from the Lighthouse", "A Garden in Winter"), page.titles());
	}

	@Test
	public void noticeShowsInTheBannerAndItsTapOpensTheRankings() {
		// firstRun returns the main activity after a first run that picks R.id.female, and the
		// store is reached through tab_book_store.
		OriginalMainActivity main = AppTestSupport.firstRun(R.id.female);
		main.findViewById(R.id.tab_book_store).performClick();
		// The store activity runs inside the local activity manager, so the test waits until it is
		// current before casting.
		AppTestSupport.idleUntil(() -> main.getLocalActivityManager().getCurrentActivity() instanceof StoreActivity);
		final StoreActivity store = (StoreActivity) main.getLocalActivityManager().getCurrentActivity();
		final View banner = store.findViewById(R.id.store_announcement);
		// The notice arrives after a request, so the banner's visibility and its text are waited
		// for together.
		assertTrue(AppTestSupport.idleUntil(() -> banner.getVisibility() == View.VISIBLE
				&& AppTestSupport.texts(banner).contains("Top rated this month")));

		// a notice of type 8 opens the rankings tab
		banner.performClick();
		AppTestSupport.idleUntil(() -> true);
		assertTrue(store.getFragmentGroup().getCurrentFragment() instanceof StoreTopFragment);
		// After the notice opens the rankings, the title row reports index 2 as selected.
		assertEquals(2, ((ScrollTitleView) store.findViewById(R.id.store_title)).getSelectedIndex());
	}
}
