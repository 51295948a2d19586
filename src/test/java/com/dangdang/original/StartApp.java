package com.dangdang.original;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;

/**
 * The README's start command (not part of the test run): starts the store server's replacement,
 * then under Robolectric the Application and the launcher activity from the manifest, walks the
 * first run to the main tabs, and writes what each screen shows under target/screens/: its visible
 * text (.txt) and a picture (.png).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private static final File OUT = new File("target/screens");

	@Test
	public void start() throws Exception {
		AppTestSupport.server();
		AppTestSupport.hostActivityGroups();
		OUT.mkdirs();
		OriginalMainActivity main = AppStartTest.firstRun(R.id.male);
		save("1-main", main);
		int[] tabs = { R.id.tab_book_shelf, R.id.tab_book_store, R.id.tab_discovery, R.id.tab_personal };
		String[] names = { "2-shelf", "3-store", "4-find", "5-personal" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			idle(3000);
			save(names[i], main);
		}
	}

	/** Runs the main looper for about that many milliseconds, so answers and pictures arrive. */
	private static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			AppTestSupport.idleUntil(() -> true);
			Thread.sleep(50);
		}
	}

	private static void save(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		List<String> texts = AppTestSupport.texts(root);
		try (PrintWriter out = new PrintWriter(new File(OUT, name + ".txt"), "UTF-8")) {
			out.println(activity.getClass().getName());
			Activity tab = activity instanceof OriginalMainActivity
					? ((OriginalMainActivity) activity).getLocalActivityManager().getCurrentActivity() : null;
			if (tab != null) {
				out.println("tab: " + tab.getClass().getName());
			}
			for (String text : texts) {
				out.println(text);
			}
		}
		int width = Math.max(1, root.getWidth());
		int height = Math.max(1, root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream(new File(OUT, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("screen " + name + ": " + texts);
	}
}
