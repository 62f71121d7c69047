/*
 * Drives the signed-in app through a Device that launches the login, starts the background
 * services and, in run, keeps the app working until a condition holds or the time runs out. The
 * tests cover four things: the task poll's notification and tile badge; the version dialog, its
 * download and its refusal paths; usage records reaching the server at the next start; and the
 * single background service stopping on the close broadcast. The helpers share the application's
 * queue of started activities: isNext throws away every entry ahead of the one it looks for, so
 * tests clear the queue before a new start. Server entries that a test changes are put back in
 * finally blocks so that later tests see the original data.
 */
package com.vallalor.android.inds.client.biz.ui.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.Interface.imp.TaskImp;
import com.vallalor.android.inds.client.biz.application.background.version.Activity_VersionDialog;
import com.vallalor.android.inds.client.biz.ui.customer.Activity_CustomerList;
import com.vallalor.android.inds.client.common.baseservice.CTSIBaseService;
import com.vallalor.android.inds.client.updatenew.VersionFinal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import standin.Device;

/** Jobs 2, 4 and 5: badges and notifications from polling, the version check, usage records. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void pollingStoresTheTasksBadgesTheTileAndPostsANotification() throws Exception {
		Device device = new Device(Device.IMSI);
		Activity_Main main = (Activity_Main) device.launch(30000);
		device.startServices();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under the id R.string.notification_task. Waiting for it, up
		// to 60 s, means the poll has already stored its tasks before the local count is read.
		assertTrue(device.run(60000, () -> shadowOf(nm).getNotification(R.string.notification_task) != null));
		// The count comes from the local store through TaskImp, and the tile's badge must show the
		// same figure.
		int unfinished = new TaskImp(main).GetUnFinishedTaskCount();
		assertTrue(unfinished > 0);
		// A short run lets the main screen take up the new count before its tile view is built.
		device.run(500, null);
		// getView with a null convertView builds a new row for tile 0, so it shows the current
		// count rather than a cached view.
		TextView badge = (TextView) main.grid_main.getAdapter().getView(0, null, main.grid_main).findViewById(R.id.txv_tips);
		assertEquals(String.valueOf(unfinished), badge.getText().toString());
	}

	@Test
	public void aNewerVersionUpgradesOnlyWithTheAppsKeyAndTheCurrentOneOpensNothing() throws Exception {
		Device device = new Device(Device.IMSI);
		device.launch(30000);
		device.startServices();
		// isNext drops earlier started screens, such as the main one, until the version dialog's
		// intent is at the head of the queue or none is left.
		assertTrue(device.run(20000, () -> isNext(device, Activity_VersionDialog.class)));
		// This is the path where the downloaded package is expected, and the install intent must
		// point to it.
		File apk = new File(VersionFinal.VERSION_LOCAL_APKSAVEPATH);
		// The dialog screen only finishes when the download succeeds and the installer has been
		// started. A refused download leaves it open.
		assertTrue(upgrade(device).isFinishing());
		Intent install = shadowOf(device.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("com.android.packageinstaller.PackageInstallerActivity", install.getComponent().getClassName());
		assertEquals(Uri.fromFile(apk), install.getData());

		// The server's current entry is kept so that the finally block can restore it.
		JsonObject before = device.server.version();
		// deepCopy keeps the change to apk from reaching before, which must stay as it was for the
		// restore.
		JsonObject otherKey = before.deepCopy();
		// Only the package name changes, so the version still counts as newer but the file offered
		// is a different one.
		otherKey.addProperty("apk", "inds-client-otherkey.apk");
		JsonObject newest = JsonParser.parseString("{\"product\":\"inds-client-android\",\"version\":\"V20131011_android\","
				+ "\"desc\":\"\",\"time\":\"2013-10-11 00:00:00\",\"apk\":\"inds-client-V20140301.apk\"}").getAsJsonObject();
		try {
			device.server.update("version", otherKey);
			// Clearing the queue makes isNext see only what the next start opens.
			shadowOf(device.app).clearNextStartedActivities();
			main(device);
			assertTrue(device.run(20000, () -> isNext(device, Activity_VersionDialog.class)));
			assertFalse(upgrade(device).isFinishing());
			// A refused package brings up the check dialog instead of the installer, and no file
			// is left on disk.
			assertEquals("版本验证", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			assertFalse(apk.exists());

			device.server.update("version", newest);
			shadowOf(device.app).clearNextStartedActivities();
			main(device);
			device.run(5000, null);
			// Five seconds of running with no version dialog queued shows that this entry triggers
			// no upgrade.
			assertTrue(!isNext(device, Activity_VersionDialog.class));
		} finally {
			device.server.update("version", before);
		}
	}

	@Test
	public void theDaysUsageCountsReachTheServerAtTheNextStart() throws Exception {
		Device device = new Device(Device.IMSI);
		device.launch(30000);
		device.startServices();
		// Opening the customer list is the use the test expects to find in the next upload.
		Robolectric.buildActivity(Activity_CustomerList.class).setup();
		// A little over one second of wall-clock time passes before the next start.
		Thread.sleep(1100);
		// The new record is expected at index before, the first position after the existing ones.
		int before = device.server.usageRecords().size();
		main(device);
		assertTrue(device.run(20000, () -> device.server.usageRecords().size() > before));
		assertTrue(device.server.usageRecords().get(before).toString().contains("\"customer\""));

		// Used again after that upload: the next start sends it.
		Robolectric.buildActivity(Activity_CustomerList.class).setup();
		Thread.sleep(1100);
		// The count after the first upload marks where the second record must appear.
		int after = device.server.usageRecords().size();
		main(device);
		assertTrue(device.run(20000, () -> device.server.usageRecords().size() > after));
		assertTrue(device.server.usageRecords().get(after).toString().contains("\"customer\""));
	}

	/** The start runs one background service; once the app closes it, no data poll follows. */
	@Test
	public void oneServiceRunsAndNoPollFollowsItsEnd() throws Exception {
		Device device = new Device(Device.IMSI);
		Activity_Main main = (Activity_Main) device.launch(30000);
		device.startServices();
		// After startServices the base service reports that it is running.
		assertTrue(CTSIBaseService.isWorked(main));
		// A second main screen is started. The loop then drains every queued service start and
		// fails if any of them is the base service, so the running one is not started again.
		Robolectric.buildActivity(Activity_Main.class).setup();
		Intent start;
		while ((start = shadowOf(device.app).getNextStartedService()) != null)
			assertNotEquals(CTSIBaseService.class.getName(), start.getComponent().getClassName());

		// The close broadcast must stop the service within the short run that follows.
		main.sendBroadcast(new Intent("Broadcast_close_application"));
		device.run(500, null);
		assertFalse(CTSIBaseService.isWorked(main));
		// The first poll would come 20 s after the start.
		assertFalse(device.run(25000, () -> new TaskImp(main).GetUnFinishedTaskCount() > 0));
	}

	/** Opens the version dialog the app asked for, taps 升级 and runs until the download is dealt with. */
	private static Activity upgrade(Device device) throws Exception {
		// The next queued activity is the version dialog screen that isNext left at the head of
		// the queue.
		Activity screen = device.nextActivity();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The wait ends either when the screen finishes (install started) or when a check dialog
		// with the given title appears (package refused). The caller checks which of the two
		// happened.
		device.run(20000, () -> screen.isFinishing()
				|| "版本验证".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		return screen;
	}

	private static void main(Device device) throws Exception {
		// A freshly built main screen plus startServices repeats an app start, so the work done at
		// start time runs again.
		Robolectric.buildActivity(Activity_Main.class).setup();
		device.startServices();
	}

	/**
	 * Peeks without consuming the match, which stays at the head of the queue for nextActivity.
	 * Non-matching entries are consumed and lost. An empty queue gives false.
	 */
	private static boolean isNext(Device device, Class<?> screen) {
		Intent next = shadowOf(device.app).peekNextStartedActivity();
		while (next != null && !next.getComponent().getClassName().equals(screen.getName())) {
			shadowOf(device.app).getNextStartedActivity();
			next = shadowOf(device.app).peekNextStartedActivity();
		}
		return next != null;
	}
}
