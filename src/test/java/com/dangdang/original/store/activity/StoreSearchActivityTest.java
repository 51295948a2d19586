/*
 * Drives the store search screen under Robolectric, with AppTestSupport preparing the server and
 * activity groups before each test and resetting singletons after it. A single test opens the
 * store, moves to StoreSearchActivity and goes through five steps in order: an empty search, a hot
 * word tapped on the web page, a typed association, a search with no match, and the history list.
 * The steps share the screen and its history, so each one builds on the searches before it. The
 * helpers at the end read lists: items reads raw adapter entries, rows counts result rows without
 * headers, and texts delegates to AppTestSupport.
 */
package com.dangdang.original.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;
import com.dangdang.original.common.jshandle.HotWordsJsHandle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Search from the store: hot words, associations, history, results, guesses when nothing matches. */
@RunWith(RobolectricTestRunner.class)
public class StoreSearchActivityTest {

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
	public void searchesFromHotWordsTypingAndHistory() throws Exception {
		StoreActivity store = AppTestSupport.openStore();
		// Clicking the action bar's back button is what starts the search screen here. startNext
		// returns the activity started from store, and the cast throws ClassCastException if that
		// is any other activity.
		store.findViewById(R.id.actionbar_back_button).performClick();
		final StoreSearchActivity search = (StoreSearchActivity) AppTestSupport.startNext(store);
		final EditText input = (EditText) search.findViewById(R.id.search_ward_input);
		final ListView results = (ListView) search.findViewById(R.id.search_result_list_view);

		// an empty keyword is not searched
		search.findViewById(R.id.search_button).performClick();
		assertEquals("Please enter search words", ShadowToast.getTextOfLatestToast());
		// rows counts only the wrapped adapter, so list headers and footers never count as
		// results.
		assertEquals(0, rows(results));

		// the hot words page lists the words the server answers to its action; a tap searches one
		WebView web = (WebView) search.findViewById(R.id.search_webview);
		// The page is loaded as data with a base URL, so its HTML is read back from the shadow
		// rather than fetched. It must hold both an action=... query and a JSHandle.doSearch call.
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		Matcher action = Pattern.compile("action=(\\w+)").matcher(html);
		assertTrue(action.find() && html.contains("JSHandle.doSearch("));
		// The action found in the page is requested by hand, and its hot-word list must be exactly
		// these four words in this order. The comparison works because a fastjson JSONArray is a
		// List, and List equality compares elements in order.
		try (InputStream in = new URL("http://ebook.example/media/api.go?action=" + action.group(1)).openStream()) {
			assertEquals(Arrays.asList("lantern", "harbor", "clock", "lighthouse"),
					JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getJSONArray("hotWords"));
		}
		// a hot word from the page: the book on the shelf is marked so
		HotWordsJsHandle page = (HotWordsJsHandle) shadowOf(web).getJavascriptInterface("JSHandle");
		// Calling the object registered under the name JSHandle acts like the page's own doSearch
		// call, without running any script.
		page.doSearch("lantern");
		// The result of idleUntil is asserted, so the title must have appeared by the time it
		// returns.
		assertTrue(AppTestSupport.idleUntil(() -> texts(results).contains("The Lantern Road")));
		assertTrue(texts(results).contains("On shelf"));

		// typing offers associations; one of them is searched
		input.setText("harb");
		final ListView associates = (ListView) search.findViewById(R.id.search_associate_list_view);
		// Only the text is set, with no button click, so the association list has to react to the
		// text change alone.
		assertTrue(AppTestSupport.idleUntil(() -> associates.getVisibility() == View.VISIBLE && texts(associates).contains("Iron Harbor")));
		// The click is on position 0 and the wait expects Iron Harbor results, so that book must
		// be the first association.
		associates.performItemClick(associates.getChildAt(0), 0, 0);
		assertTrue(AppTestSupport.idleUntil(() -> texts(results).containsAll(Arrays.asList("Iron Harbor", "Read"))));

		// nothing matches: other books are offered instead
		input.setText("zzz");
		search.findViewById(R.id.search_button).performClick();
		final ViewGroup guesses = (ViewGroup) search.findViewById(R.id.little_friends_look_books_layout);
		assertTrue(AppTestSupport.idleUntil(() -> guesses.getChildCount() > 0));
		// This check runs after the wait, so the earlier Iron Harbor rows must already be gone.
		assertEquals(0, rows(results));

		// emptying the input shows the history, newest first; its last row clears it
		input.setText("");
		final ListView history = (ListView) search.findViewById(R.id.search_history_list_view);
		assertEquals(View.VISIBLE, history.getVisibility());
		// items returns the adapter's getItem objects, so this equality needs them to be the
		// strings themselves. The empty first search left no entry, the hot word is stored as
		// lantern, and the association is stored as its title.
		assertEquals(Arrays.asList("Start", "zzz", "Iron Harbor", "lantern", "Clear search history"), items(history));
		// A null view at position 4 selects the clear row.
		history.performItemClick(null, 4, 0);
		assertEquals(View.GONE, history.getVisibility());
		Activity again = org.robolectric.Robolectric.buildActivity(StoreSearchActivity.class).setup().get();
		// A newly built activity also shows no history, so clearing reached storage that outlives
		// the first activity, not just its list.
		assertEquals(0, ((ListView) again.findViewById(R.id.search_history_list_view)).getAdapter().getCount());
	}

	private static List<Object> items(ListView list) {
		List<Object> out = new java.util.ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(list.getAdapter().getItem(i));
		}
		return out;
	}

	private static int rows(ListView list) {
		// ListView returns a HeaderViewListAdapter only when it has header or footer views;
		// otherwise this cast throws ClassCastException.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static List<String> texts(View view) {
		return AppTestSupport.texts(view);
	}
}
