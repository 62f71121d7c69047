/*
 * Runs LocationReportServicePlugin inside a CTSIBaseService and feeds it GPS fixes through the
 * shadow LocationManager. It then reads the JSON reports that StandInServer received. The default
 * time zone is shifted so the subscriber's policy window is open, and each loop pass advances the
 * main looper by two seconds. The loop stops once two reports carry items. The test then checks
 * every item's coordinates and source, and that no fix time repeats.
 */
package com.vallalor.android.inds.client.biz.application.background.locationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vallalor.android.inds.client.common.baseservice.CTSIBaseService;
import com.vallalor.android.inds.client.global.G;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationReportServicePluginTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// One server instance serves every test, so reports from earlier tests may already be
		// present.
		server = StandInServer.shared();
	}

	/** The location receiver's items: each item once, with its fix, while the policy is in force. */
	@Test
	public void fixesAreBufferedSentAndDroppedOnceConfirmed() throws Exception {
		// Reports go to G.INSTANCE_UDP_ADDRESS, which must be the local host for the server to see
		// them.
		assertEquals("127.0.0.1", G.INSTANCE_UDP_ADDRESS);
		Service service = Robolectric.buildService(CTSIBaseService.class).get();
		shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460030912121001");
		ShadowLocationManager locations = shadowOf((LocationManager) service.getSystemService(Context.LOCATION_SERVICE));
		// The subscriber's policy holds from 8:00 to 18:00 (minutes of the day): it is noon in this zone.
		TimeZone zone = TimeZone.getDefault();
		// The offset is noon minus the milliseconds past UTC midnight. At 03:00 UTC that is
		// 43200000 - 10800000 = 32400000, so local time reads 12:00.
		TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - new Date().getTime() % 86400000L), "noon"));
		int before = server.locationReports().size();
		List<JsonObject> withItems = new ArrayList<JsonObject>();
		LocationReportServicePlugin plugin = new LocationReportServicePlugin(service);
		try {
			plugin.onCreate();
			// Sends at most 1499 fixes. Each one is two seconds after the last in both fix time
			// and looper time, and the short sleep gives the server time to receive the report.
			for (int i = 1; i < 1500 && withItems.size() < 2; i++) {
				Location fix = new Location(LocationManager.GPS_PROVIDER);
				fix.setLatitude(39.9);
				fix.setLongitude(116.4);
				fix.setTime(i * 2000L);
				locations.simulateLocation(fix);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				Thread.sleep(5);
				// Rebuilt each pass from all reports since before, so the count covers the whole
				// run.
				withItems.clear();
				for (JsonObject report : server.locationReports().subList(before, server.locationReports().size())) {
					if (report.getAsJsonArray("items").size() > 0)
						withItems.add(report);
				}
			}
		} finally {
			plugin.onDestroy();
			TimeZone.setDefault(zone);
		}
		assertEquals(2, withItems.size());
		Set<Long> times = new HashSet<Long>();
		int count = 0;
		for (JsonObject report : withItems) {
			for (JsonElement e : report.getAsJsonArray("items")) {
				JsonObject item = e.getAsJsonObject();
				assertEquals(39900000, item.get("latitude").getAsInt());
				assertEquals(116400000, item.get("longitude").getAsInt());
				assertEquals(203, item.get("source").getAsInt());
				times.add(item.get("time").getAsLong());
				count++;
			}
		}
		// The number of distinct times equals the item count only if no fix was reported twice.
		assertEquals("an item was sent again after the receiver confirmed it", count, times.size());
	}
}
