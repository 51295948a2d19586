package com.dangdang.original.personal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.OriginalMainActivity;
import com.dangdang.original.R;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.personal.activity.PersonalActivity;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/** The Me tab, and signing in through the login page as LoginActivity's web view would. */
public final class PersonalTestSupport {

	private PersonalTestSupport() {
	}

	/** The Me tab after the app's first run. */
	public static PersonalActivity meTab() {
		final OriginalMainActivity main = AppTestSupport.firstRun(R.id.male);
		main.findViewById(R.id.tab_personal).performClick();
		assertTrue(AppTestSupport.idleUntil(() -> main.getLocalActivityManager().getCurrentActivity() instanceof PersonalActivity));
		return (PersonalActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * What the sign-in page answers when name is typed into it: the URL its redirect names (the
	 * server replacement serves the page over plain HTTP).
	 */
	public static String pageAnswer(String loginUrl, String name) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(loginUrl.replaceFirst("^https:", "http:")).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("name=" + name).getBytes(StandardCharsets.UTF_8));
		}
		String location = c.getHeaderField("Location");
		c.disconnect();
		return location;
	}

	/** Hands the page's answer for name to the login screen's web view client; true if it finished. */
	public static boolean signInOn(LoginActivity login, String name) throws IOException {
		WebView web = (WebView) login.findViewById(R.id.webview);
		String answer = pageAnswer(shadowOf(web).getLastLoadedUrl(), name);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, answer);
		return login.isFinishing();
	}

	/**
	 * The last intent, among those started so far (which are forgotten), that opens a screen of
	 * that class; null if none.
	 */
	public static Intent started(Activity from, Class<? extends Activity> screen) {
		Intent found = null;
		for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
				found = i;
			}
		}
		return found;
	}

	/** Starts, as the system would, the last screen of that class the activity started. */
	public static Activity startScreen(Activity from, Class<? extends Activity> screen) {
		Intent intent = started(from, screen);
		assertTrue(intent != null);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Gives the screen the result of a screen it started for a result, as the system does: a
	 * screen hosted in a tab gets it through its group, under its embedded id.
	 */
	public static void returnResult(Activity requester, int requestCode, int resultCode, Intent data) {
		Activity to = requester.getParent() != null ? requester.getParent() : requester;
		String who = requester.getParent() != null ? (String) ReflectionHelpers.getField(requester, "mEmbeddedID") : null;
		ReflectionHelpers.callInstanceMethod(to, "dispatchActivityResult", ClassParameter.from(String.class, who),
				ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, resultCode),
				ClassParameter.from(Intent.class, data), ClassParameter.from(android.app.ComponentCaller.class, null),
				ClassParameter.from(String.class, "ACTIVITY_RESULT"));
		AppTestSupport.idleUntil(() -> true);
	}

	/**
	 * Waits until the app's requests have all been answered and their replies handled, including
	 * requests those replies (or runnables posted shortly after) send.
	 */
	public static void settle() {
		final List<?> inFlight = ReflectionHelpers.getField(DDOriginalApp.getApp().getRequestQueueManager(), "entries");
		for (int i = 0; i < 3; i++) {
			AppTestSupport.idleUntil(() -> {
				synchronized (inFlight) {
					return inFlight.isEmpty();
				}
			});
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		}
	}

	/** Signs name in through the login screen, as a screen asking for login opens it. */
	public static void signIn(String name) throws IOException {
		Activity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(DDOriginalApp.getApp(), LoginActivity.class)).setup().get();
		assertTrue(signInOn((LoginActivity) login, name));
	}
}
