/*
 * Publishes an upgrade offer on the test server, lets the launch check find it, and follows the
 * offer through the upgrade screen, the UpgradeService download with its notification, and the
 * installer intent. The earlier offer is put back in finally, since the other test expects no
 * offer at all.
 */
package com.dangdang.original.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.dangdang.original.AppTestSupport;
import com.dangdang.original.R;
import com.dangdang.original.UpgradeActivity;
import com.dangdang.original.common.service.UpgradeService;
import com.dangdang.original.personal.activity.PersonalAboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The upgrade check, the upgrade screen and the package download, against the server's offer. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeHandleTest {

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
	public void offerDownloadsThePackageAndOffersToInstallIt() throws Exception {
		// publishUpgrade's result is handed back to it in finally, so the earlier offer is
		// restored even when an assertion fails.
		String published = AppTestSupport.server().publishUpgrade("9.9.0");
		try {
			offerDownloadsAndInstalls();
		} finally {
			AppTestSupport.server().publishUpgrade(published);
		}
	}

	private void offerDownloadsAndInstalls() {
		Application app = RuntimeEnvironment.getApplication();
		// the launch check finds 9.9.0 offered to this 1.0 client
		AppTestSupport.firstRun(R.id.male);
		final Intent[] offer = new Intent[1];
		// The check runs asynchronously; the intent of the offer is kept because the same offer is
		// opened a second time at the end.
		assertTrue(AppTestSupport.idleUntil(() -> (offer[0] = AppTestSupport.started(UpgradeActivity.class)) != null));
		UpgradeActivity dialog = Robolectric.buildActivity(UpgradeActivity.class, offer[0]).setup().get();
		assertTrue(AppTestSupport.texts(dialog.getWindow().getDecorView()).containsAll(
				Arrays.asList("Bug fixes and a faster shelf.", "Upgrade", "Cancel")));
		dialog.findViewById(R.id.confirmButton).performClick();
		Intent download = null;
		// Keeps the last started service whose component is UpgradeService; intents without a
		// component are skipped, since reading their class name would throw.
		for (Intent service : shadowOf(app).getAllStartedServices()) {
			if (service.getComponent() != null && UpgradeService.class.getName().equals(service.getComponent().getClassName())) {
				download = service;
			}
		}
		assertNotNull(download);

		// started as the system would; the main looper stays still until the progress is checked
		Robolectric.buildService(UpgradeService.class, download).create().get().onStartCommand(download, 0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download notification is posted under the upgrade icon's drawable id, and every
		// later lookup uses that id.
		Notification progress = shadowOf(nm).getNotification(R.drawable.notification_icon_upgrade);
		assertNotNull(progress.contentView);
		assertEquals(R.layout.notification_upgrade, progress.contentView.getLayoutId());

		final String completed = app.getString(R.string.hint_download_completed);
		// The download counts as finished once the ticker text becomes the completed string.
		// String.valueOf turns a null ticker into "null", so the wait goes on instead of throwing.
		assertTrue(AppTestSupport.idleUntil(() -> completed.equals(
				String.valueOf(shadowOf(nm).getNotification(R.drawable.notification_icon_upgrade).tickerText))));
		// The file is named after the app name and the version, here the app name followed by
		// _v9.9.0.apk, in the APK directory; its length must equal that of the file the server
		// hands out.
		File apk = new File(DDFileManager.getApkDirPath(), app.getString(R.string.app_name) + "_v9.9.0.apk");
		assertEquals(new File("stubs/server/data/files/upgrade.apk").length(), apk.length());
		Notification done = shadowOf(nm).getNotification(R.drawable.notification_icon_upgrade);

		// The finished notification opens UpgradeActivity, which starts the installer as soon as
		// it is set up.
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		Robolectric.buildActivity(UpgradeActivity.class, install).setup();
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer is pointed at the downloaded file itself.
		assertEquals(apk.getPath(), installer.getData().getPath());

		// the next offer of that version clears the download's notification and offers to install
		UpgradeActivity again = Robolectric.buildActivity(UpgradeActivity.class, offer[0]).setup().get();
		assertNull(shadowOf(nm).getNotification(R.drawable.notification_icon_upgrade));
		// The second time, the button offers to install instead of to upgrade.
		assertEquals(app.getString(R.string.install), ((Button) again.findViewById(R.id.confirmButton)).getText().toString());
	}

	@Test
	public void noOfferSaysTheVersionIsTheLatest() throws Exception {
		PersonalAboutActivity about = Robolectric.buildActivity(PersonalAboutActivity.class).setup().get();
		AppTestSupport.nextClick();
		// With no offer published, the about screen's check ends in the latest-version toast.
		about.findViewById(R.id.btn_upgrade).performClick();
		final String latest = about.getString(R.string.is_the_latest_version);
		assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.showedToast(latest)));
		// No upgrade screen may have been started.
		assertNull(AppTestSupport.started(UpgradeActivity.class));
	}
}
