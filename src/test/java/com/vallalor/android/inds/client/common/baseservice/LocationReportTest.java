/*
 * Checks that CTSIBaseService, started by the main screen after sign-in, sends the stub server a
 * location report with a fix. The test moves the default time zone so it is noon locally, inside
 * the 8:00-18:00 policy. It then keeps feeding a GPS fix and advancing the main looper until a
 * report with items arrives, and restores the zone in finally.
 */
package com.vallalor.android.inds.client.common.baseservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class LocationReportTest {

	/**
	 * After sign-in the main screen starts the service; its first report fetches the subscriber's
	 * policy (8:00-18:00), under which it takes single fixes and the location receiver gets one.
	 */
	@Test
	public void signedInPhoneReportsASingleFixUnderItsPolicy() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The offset is 12 h minus the milliseconds past UTC midnight: at 03:00 UTC it is +9 h, at
		// 20:00 UTC it is -8 h, so local time is noon in every case.
		TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - new Date().getTime() % 86400000L), "noon"));
		// Stays null until the service is built, so finally destroys only a service that exists.
		ServiceController<CTSIBaseService> service = null;
		try {
			Device d = new Device(Device.IMSI);
			int before = d.server.locationReports().size();
			d.launch(30000);
			// Other services may be started first; they are skipped until CTSIBaseService's intent
			// comes up.
			Intent start = shadowOf(d.app).getNextStartedService();
			while (!start.getComponent().getClassName().equals(CTSIBaseService.class.getName()))
				start = shadowOf(d.app).getNextStartedService();
			service = Robolectric.buildService(CTSIBaseService.class, start).create().startCommand(0, 1);
			LocationManager lm = (LocationManager) d.app.getSystemService(Context.LOCATION_SERVICE);
			JsonObject item = null;
			// Up to 400 rounds, each feeding a fix and advancing 5 s, ends the wait once any new
			// report holds an item.
			for (int i = 0; i < 400 && item == null; i++) {
				Location fix = new Location(LocationManager.GPS_PROVIDER);
				fix.setLatitude(39.9149);
				fix.setLongitude(116.4108);
				fix.setTime(System.currentTimeMillis());
				shadowOf(lm).simulateLocation(fix);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
				// The short sleep lets work off the main looper run before the server's reports
				// are read.
				Thread.sleep(10);
				// Only reports after before are scanned; a later report with items replaces an
				// earlier one.
				for (JsonObject report : d.server.locationReports().subList(before, d.server.locationReports().size()))
					if (report.getAsJsonArray("items").size() > 0)
						item = report.getAsJsonArray("items").get(0).getAsJsonObject();
			}
			assertTrue("no report with a fix", item != null);
			// Coordinates are sent as degrees times 1,000,000: 39.9149 becomes 39914900.
			assertEquals(39914900, item.get("latitude").getAsInt());
			assertEquals(116410800, item.get("longitude").getAsInt());
			assertEquals(Device.IMSI, d.server.locationReports().get(before).get("imsi").getAsString());
		} finally {
			if (service != null)
				service.destroy();
			// Restored in finally, so later tests run in the real time zone even when this one
			// fails.
			TimeZone.setDefault(zone);
		}
	}
}
