/*
 * Tests the download screen: opening Activity_SMSSetupAssistor with a VIEW intent for a URL
 * downloads that URL, and the screen finishes when done. The saved file is compared with the bytes
 * the stub server serves from its data folder, or with those a local HttpServer sends; a missing
 * file must bring up an error dialog instead.
 */
package com.vallalor.android.inds.client.common.activity.smssetupassitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import standin.Device;

/** Job 20: a link opened in the download screen is saved under CtsiDownload on the SD card. */
@RunWith(RobolectricTestRunner.class)
public class LinkDownloadTest {

	@Test
	public void theFileIsSavedUnderItsNameThenUnderANumberedName() throws Exception {
		Device device = new Device(Device.IMSI);
		// The apk name comes from the stub server's version info, and its bytes are read straight
		// from the server's data folder.
		String apk = device.server.version().get("apk").getAsString();
		byte[] served = Files.readAllBytes(new File("stubs/server/data", apk).toPath());
		File dir = new File(Environment.getExternalStorageDirectory(), "CtsiDownload");

		download(device, device.server.baseUrl() + "/download/" + apk);
		assertArrayEquals(served, Files.readAllBytes(new File(dir, apk).toPath()));
		download(device, device.server.baseUrl() + "/download/" + apk);
		// A second download of the same name gets "(1)" before ".apk", so "a.apk" becomes
		// "a(1).apk", leaving exactly two files.
		assertArrayEquals(served, Files.readAllBytes(new File(dir, apk.replace(".apk", "(1).apk")).toPath()));
		assertEquals(2, dir.list().length);

		// A server that quotes the name and adds a parameter after it.
		HttpServer quoting = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		quoting.createContext("/", ex -> {
			// The saved name must come from this quoted filename, with "; size=3" dropped, not
			// from the URL path "/note".
			ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"note.txt\"; size=3");
			ex.sendResponseHeaders(200, 3);
			ex.getResponseBody().write(new byte[] { 1, 2, 3 });
			ex.close();
		});
		quoting.start();
		download(device, "http://127.0.0.1:" + quoting.getAddress().getPort() + "/note");
		// Stopped only after download has waited for the screen to finish, so the transfer is
		// complete.
		quoting.stop(0);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(dir, "note.txt").toPath()));
	}

	@Test
	public void aFailedDownloadOffersARetry() throws Exception {
		Device device = new Device(Device.IMSI);
		final Activity_SMSSetupAssistor screen = Robolectric.buildActivity(Activity_SMSSetupAssistor.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(device.server.baseUrl() + "/download/none.apk"))).setup().get();
		// Requesting a file the server does not have must bring up a dialog titled 下载错误 within
		// 10000 ms.
		assertTrue(device.run(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "下载错误".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button declines the retry, which must close the screen.
		retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(device.run(10000, () -> screen.isFinishing()));
	}

	private static void download(Device device, String url) throws Exception {
		final Activity_SMSSetupAssistor screen = Robolectric.buildActivity(Activity_SMSSetupAssistor.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
		// A download counts as done when the screen finishes within 20000 ms; that finishing is
		// the only completion signal checked.
		assertTrue(device.run(20000, () -> screen.isFinishing()));
	}
}
