/*
 * Checks that ImageManager loads the same URL a second time without a second request. A
 * LocalServer serves a 4x4 PNG and counts hits. The first load runs with a new memory cache and a
 * new disk cache. The caches are then set again, with a new memory cache and null as the second
 * argument, and the second load must still give a drawable while the hit count stays at one. load
 * polls for the callback while idling the main looper.
 */
package com.dangdang.zframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.network.image.cache.DefaultDiskCache;
import com.dangdang.zframework.network.image.cache.DrawableLruCache;

import org.junit.Test;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ImageManagerTest {
	@After
	public void forgetApp() throws Exception {
		com.dangdang.original.AppTestSupport.resetSingletons();
	}

	/**
	 * The callback writes this field and the polling loop reads it. load resets it to null first,
	 * so a drawable from an earlier load cannot end the wait.
	 */
	private Drawable loaded;

	private Drawable load(String url) throws InterruptedException {
		loaded = null;
		ImageManager.getInstance().getImageDrawable(url, (u, drawable) -> loaded = drawable, "test");
		// The loop runs up to 250 rounds of 20 ms, about 5 s, idling the main looper each round so
		// anything posted there runs. If nothing arrives, load returns null and assertNotNull
		// fails.
		for (int i = 0; i < 250 && loaded == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return loaded;
	}

	@Test
	public void secondLoadComesFromDiskCache() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff336699);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The image is compressed to PNG so the server sends real encoded image bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		final AtomicInteger hits = new AtomicInteger();
		LocalServer server = new LocalServer();
		server.on("/cover.png", exchange -> {
			hits.incrementAndGet();
			LocalServer.answer(exchange, 200, png.toByteArray());
		});
		ImageManager.getInstance().setCaches(new DrawableLruCache(), new DefaultDiskCache());
		String url = server.url("/cover.png");
		assertNotNull(load(url));
		// a fresh memory cache: the second load can only come from the disk
		ImageManager.getInstance().setCaches(new DrawableLruCache(), null);
		assertNotNull(load(url));
		server.stop();
		// A single hit means the second load never reached the server.
		assertEquals(1, hits.get());
	}
}
