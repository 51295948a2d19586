package com.dangdang.original;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.example.storeserver.StoreServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The store server's replacement on the app's port (80; the JVM's hosts file points the app's
 * hosts at this machine), and waiting on the main looper.
 */
public final class AppTestSupport {
	private static StoreServer server;

	private AppTestSupport() {
	}

	public static synchronized StoreServer server() throws IOException {
		// the native graphics runtime sets itself up on first use: let that be on the main thread,
		// before any worker of the app's decodes a picture (two workers setting up its JNI class
		// constants at once abort the JVM; copying pixels to a buffer sets those up)
		android.graphics.Bitmap warm = android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888);
		warm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.ByteArrayOutputStream());
		new android.graphics.Canvas(warm).drawColor(0xff808080);
		warm.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(16));
		if (server == null) {
			server = new StoreServer(80, "stubs/server/data").start();
		}
		return server;
	}

	/**
	 * Forgets the app's singletons (static fields holding an instance of their own class), so the
	 * next test's Application starts them anew as a new process would.
	 */
	public static void resetSingletons() throws Exception {
		// answers still on their way must not reach the next test's screens
		if (com.dangdang.zframework.BaseApplication.getInstance() != null
				&& com.dangdang.zframework.BaseApplication.getInstance().getRequestQueueManager() != null) {
			com.dangdang.zframework.BaseApplication.getInstance().getRequestQueueManager().stopAll();
		}
		// nor may the store tab's notice timer tick into them
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if ("com.dangdang.original.store.activity.StoreActivity$StoreReceiver".equals(w.getBroadcastReceiver().getClass().getName())) {
				java.util.Timer timer = ReflectionHelpers.getField(ReflectionHelpers.getField(w.getBroadcastReceiver(), "activity"), "timer");
				if (timer != null) {
					timer.cancel();
				}
			}
		}
		Path classes = Paths.get("target/classes");
		List<Path> files;
		try (java.util.stream.Stream<Path> walk = Files.walk(classes.resolve("com/dangdang"))) {
			files = walk.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
		}
		ClassLoader loader = AppTestSupport.class.getClassLoader();
		for (Path file : files) {
			String name = classes.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
			Class<?> cls;
			try {
				cls = Class.forName(name, false, loader);
			} catch (Throwable e) {
				continue;
			}
			for (Field field : cls.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()
						&& field.getType().isAssignableFrom(cls)) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/**
	 * The host's part for activities hosted by a LocalActivityManager (the main tabs, the reader):
	 * the activity thread's system context, which Robolectric leaves unset.
	 */
	public static void hostActivityGroups() {
		Object thread = ReflectionHelpers.callStaticMethod(ActivityThread.class, "currentActivityThread");
		if (ReflectionHelpers.getField(thread, "mSystemContext") == null) {
			ReflectionHelpers.setField(thread, "mSystemContext",
					((ContextWrapper) RuntimeEnvironment.getApplication()).getBaseContext());
		}
	}

	/** Runs the main looper until the condition holds; false after 15 s. */
	public static boolean idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/** Starts the screen the activity started last, as the system would; null if none. */
	public static Activity startNext(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of the visible text views under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The first view of that class under the view, or null. */
	public static <T extends View> T find(View view, Class<T> cls) {
		if (cls.isInstance(view)) {
			return cls.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A main-thread handler that keeps copies of the messages a request sends it. */
	public static final class Messages extends Handler {
		public final List<Message> received = new ArrayList<Message>();

		public Messages() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			received.add(Message.obtain(msg));
		}

		/** The first message whose what is one of these, or null after 15 s. */
		public Message await(final int... whats) {
			final Message[] found = new Message[1];
			idleUntil(() -> {
				for (Message m : received) {
					for (int what : whats) {
						if (m.what == what) {
							found[0] = m;
							return true;
						}
					}
				}
				return false;
			});
			return found[0];
		}
	}

	/** The app's first run to its main tabs (AppStartTest.firstRun), for tests in other packages. */
	public static OriginalMainActivity firstRun(int channelButton) {
		return AppStartTest.firstRun(channelButton);
	}

	/** The store tab after the first run on the male channel, as the user opens it. */
	public static com.dangdang.original.store.activity.StoreActivity openStore() {
		final OriginalMainActivity main = AppStartTest.firstRun(R.id.male);
		main.findViewById(R.id.tab_book_store).performClick();
		idleUntil(() -> main.getLocalActivityManager().getCurrentActivity() instanceof com.dangdang.original.store.activity.StoreActivity);
		return (com.dangdang.original.store.activity.StoreActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The JS bridge of the store tab's current page, to call as the page would. */
	public static com.dangdang.original.common.jshandle.JsHandle storePage(com.dangdang.original.store.activity.StoreActivity store) {
		return ReflectionHelpers.getField(store.getFragmentGroup().getCurrentFragment(), "jsHandle");
	}

	/** Forgets the last click time, so the next click is not taken for a double click. */
	public static void nextClick() {
		ReflectionHelpers.setStaticField(com.dangdang.zframework.utils.ClickUtil.class, "lastClickTime", 0L);
	}

	/**
	 * The newest intent the app has started for that activity class, or null; intents started
	 * after it are dropped, older ones stay.
	 */
	public static Intent started(Class<? extends Activity> cls) {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	/**
	 * Hands a screen's result to the activity that started it from inside an ActivityGroup (the
	 * reader), as the system does through the group; Robolectric would give it to the group itself.
	 */
	public static void deliverResult(Activity child, int requestCode, int resultCode, Intent data) {
		ReflectionHelpers.callInstanceMethod(Activity.class, child.getParent(), "dispatchActivityResult",
				ReflectionHelpers.ClassParameter.from(String.class, ReflectionHelpers.getField(child, "mEmbeddedID")),
				ReflectionHelpers.ClassParameter.from(int.class, requestCode),
				ReflectionHelpers.ClassParameter.from(int.class, resultCode),
				ReflectionHelpers.ClassParameter.from(Intent.class, data),
				ReflectionHelpers.ClassParameter.from(android.app.ComponentCaller.class, null),
				ReflectionHelpers.ClassParameter.from(String.class, "ACTIVITY_RESULT"));
	}
}
