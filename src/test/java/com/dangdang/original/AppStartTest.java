/*
 * Drives the app's start under Robolectric, from the guide screen through the channel choice to
 * the main tab host. Each test starts the local store server and gives the activity thread a
 * system context before any activity is built, and it clears the app's singletons afterwards.
 * Robolectric only records the intents an activity starts, so every step launches the next screen
 * itself through startNext. firstRun is shared with other test classes through AppTestSupport.
 */
package com.dangdang.original;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.common.manager.FirstGuideManager;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.ui.GuideLayout;
import com.dangdang.original.find.FindActivity;
import com.dangdang.original.personal.activity.PersonalActivity;
import com.dangdang.original.shelf.ShelfActivity;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.original.store.activity.StoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.dangdang.original.common.util.DDFileManager;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The app's start, from the launcher activity the manifest names. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() throws Exception {
		// The server must be up before the first screen sends its requests, and the system context
		// must be set before the tab host builds its hosted activities.
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
	}

	@After
	public void tearDown() throws Exception {
		// Without this, flags such as the first run and the saved channel carry over into the next
		// test's Application.
		AppTestSupport.resetSingletons();
	}

	/** Walks the first run: guide pages, then the channel choice (male or female). */
	static OriginalMainActivity firstRun(int channelButton) {
		final GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// The guide's layout is built asynchronously, so the test waits for a GuideLayout to
		// appear before looking for the pager.
		assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.find(guide.getWindow().getDecorView(), GuideLayout.class) != null));
		ViewPager pager = AppTestSupport.find(guide.getWindow().getDecorView(), ViewPager.class);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		// Runs the looper once, so the jump to the last page is laid out before the click.
		AppTestSupport.idleUntil(() -> true);
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		final Activity choose = AppTestSupport.startNext(guide);
		assertTrue(choose instanceof ChooseChannelActivity);
		choose.findViewById(channelButton).performClick();
		// The choice screen finishes only after handling the click, so the main screen's intent
		// exists once this holds.
		assertTrue(AppTestSupport.idleUntil(() -> choose.isFinishing()));
		Activity main = AppTestSupport.startNext(choose);
		assertTrue(main instanceof OriginalMainActivity);
		return (OriginalMainActivity) main;
	}

	@Test
	public void firstLaunchChoosesChannelAndShelvesItsBooks() {
		OriginalMainActivity main = firstRun(R.id.male);
		// The male button must store the channel type "NP".
		assertEquals("NP", OriginalConfigManager.getInstance().getChannelType());
		List<String> ids = new ArrayList<String>();
		for (ShelfBook book : ShelfBookService.getInstance(main).getAllBooks()) {
			ids.add(book.getMediaId());
		}
		// After the first run the shelf holds exactly one book, the one with media id 1001, so the
		// joined list reads "[1001]".
		assertEquals("[1001]", ids.toString());
		main.findViewById(R.id.tab_book_shelf).performClick();
		final View screen = main.getWindow().getDecorView();
		// The shelf tab loads its content on the looper, so the title only shows up after idling.
		assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.texts(screen).contains("The Lantern Road")));
	}

	@Test
	public void secondLaunchGoesStraightToMainTabs() {
		// Marking the guide as shown, the channel as chosen and the channel as "VP" sets up a
		// second launch, so the guide screen finishes by itself instead of showing its pages.
		FirstGuideManager.getInstance().markGuideShown(FirstGuideManager.FirstGuideTag.IS_FIRST_RUN);
		OriginalConfigManager.getInstance().markFirstChooseChannelDone();
		OriginalConfigManager.getInstance().saveChannelType("VP");
		final GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertTrue(AppTestSupport.idleUntil(() -> guide.isFinishing()));
		assertTrue(AppTestSupport.startNext(guide) instanceof OriginalMainActivity);
	}

	@Test
	public void crashHandlerWritesCrashFile() throws Exception {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The Application is expected to install CrashHandler as the default handler during
		// start-up.
		assertTrue(handler instanceof CrashHandler);
		// uncaughtException writes the file, then ends the process: only the writing part runs here
		Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
		handle.setAccessible(true);
		handle.invoke(handler, new IllegalStateException("shelf went away"));
		File[] files = new File(DDFileManager.getAppRootPath() + "crash/").listFiles();
		// Exactly one crash file is expected, holding the package name on its first line and then
		// the exception text.
		assertEquals(1, files.length);
		String text = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
		assertTrue(text.startsWith("com.dangdang.original\n"));
		assertTrue(text.contains("java.lang.IllegalStateException: shelf went away"));
	}

	@Test
	public void tabsShowTheirScreens() {
		OriginalMainActivity main = firstRun(R.id.female);
		// The two arrays are paired by index, so tab i must show screen i.
		int[] tabs = { R.id.tab_book_shelf, R.id.tab_discovery, R.id.tab_personal, R.id.tab_book_store };
		Class<?>[] screens = { ShelfActivity.class, FindActivity.class, PersonalActivity.class, StoreActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// Runs the looper once, so the group has switched its current activity before it is
			// read.
			AppTestSupport.idleUntil(() -> true);
			Activity current = main.getLocalActivityManager().getCurrentActivity();
			assertNotNull(current);
			assertEquals(screens[i], current.getClass());
		}
	}
}
