/*
 * Drives CtsiSingleLocationManager and CtsiRealTimeLocationManager through Robolectric's
 * ShadowLocationManager. start attaches a Recorder and calls requireLocation, simulate feeds
 * fixes, and idle advances the paused main looper so timers fire at exact times. The tests compare
 * the Recorder's ordered call log, then check that the manager reports finished and, in most
 * tests, that it removed its listeners.
 */
package com.vallalor.android.location.manager;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.vallalor.android.location.LocationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationManagersTest {

	private Context context = RuntimeEnvironment.getApplication();
	/**
	 * This field is set up per test instance, so each test gets the shadow of that test's
	 * application.
	 */
	private ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));

	/**
	 * Keeps the order of result and timeout callbacks in calls. Start and satellite callbacks are
	 * not recorded, and useNetwork answers true in every test.
	 */
	static class Recorder implements CtsiLocationInterface {
		List<String> calls = new ArrayList<String>();
		List<LocationInfo> results = new ArrayList<LocationInfo>();
		LocationInfo last;

		public void onLocationStart() {}
		public void onLocationResult(LocationInfo info) { calls.add("result"); results.add(info); }
		public void onGpsTimeout(String message) { calls.add("gpsTimeout"); }
		public void onSingleLocationTimeout(String message) { calls.add("singleTimeout"); }
		public void onRealTimeLocationTimeout(LocationInfo info) { calls.add("realTimeTimeout"); last = info; }
		public void satelliteStatus(int count, String message) {}
		public void catchException(String message) { calls.add("exception " + message); }
		public boolean useNetwork() { return true; }
	}

	private Recorder start(BaseLocationManager manager) {
		Recorder recorder = new Recorder();
		manager.setLocationInterface(recorder);
		manager.requireLocation();
		return recorder;
	}

	private void simulate(String provider, double lat, double lng, long time) {
		Location fix = new Location(provider);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(time);
		// Elapsed time matches the fix time: 1000 ms gives 1,000,000,000 ns.
		fix.setElapsedRealtimeNanos(time * 1000000L);
		locations.simulateLocation(fix);
	}

	private static void idle(long ms) {
		// Runs every main-looper task due within the given span; idle(0) runs only those already
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void singleTakesTheFirstGpsFixAndStops() {
		BaseLocationManager manager = new CtsiSingleLocationManager(context, true, 10000, 3);
		Recorder recorder = start(manager);
		simulate(GPS_PROVIDER, 39.9, 116.4, 1000);
		idle(1000);
		simulate(GPS_PROVIDER, 40.0, 116.5, 3000);
		idle(20000);
		// The second fix at 3000 ms, and a wait of 20 s, add no call, so the single request ends
		// at its first result.
		assertEquals(Arrays.asList("result"), recorder.calls);
		assertEquals(39.9, recorder.results.get(0).getLocation().getLatitude(), 1e-9);
		assertTrue(manager.isIsfinshed());
		assertTrue(locations.getRequestLocationUpdateListeners().isEmpty());
	}

	@Test
	public void afterTheGpsTimeoutTheNetworkGivesTheFix() {
		locations.setProviderEnabled(NETWORK_PROVIDER, true);
		BaseLocationManager manager = new CtsiSingleLocationManager(context, true, 10000, 3);
		Recorder recorder = start(manager);
		idle(4999);
		// Nothing has fired after 4999 ms; the next millisecond, at 5000, brings the GPS timeout.
		assertEquals(Arrays.asList(), recorder.calls);
		idle(1);
		// Both network providers (type 3) get this fix; the single request keeps the first.
		simulate(NETWORK_PROVIDER, 31.2, 121.5, 1000);
		idle(0);
		assertEquals(Arrays.asList("gpsTimeout", "result"), recorder.calls);
		// The manager reports its network fix under the provider name "basestate" and marks it
		// correct.
		assertEquals("basestate", recorder.results.get(0).getLocation().getProvider());
		assertTrue(recorder.results.get(0).getIsCorrect());
		assertTrue(manager.isIsfinshed());
		assertTrue(locations.getRequestLocationUpdateListeners().isEmpty());
	}

	@Test
	public void realTimeReportsEveryFixThenTheLastAtTheTimeout() {
		BaseLocationManager manager = new CtsiRealTimeLocationManager(context, true, 10000, 3);
		Recorder recorder = start(manager);
		simulate(GPS_PROVIDER, 39.9, 116.4, 1000);
		idle(1000);
		simulate(GPS_PROVIDER, 39.91, 116.41, 2000);
		idle(8999);
		// Both fixes are reported as they come, and after 1000 + 8999 ms no timeout has fired yet.
		assertEquals(Arrays.asList("result", "result"), recorder.calls);
		idle(1);
		// At 10000 ms the real-time timeout fires and carries the latest fix, latitude 39.91.
		assertEquals(Arrays.asList("result", "result", "realTimeTimeout"), recorder.calls);
		assertEquals(39.91, recorder.last.getLocation().getLatitude(), 1e-9);
		assertTrue(manager.isIsfinshed());
	}

	@Test
	public void withoutAFixBothTimeOutAndLetGo() {
		BaseLocationManager single = new CtsiSingleLocationManager(context, false, 10000, 3);
		Recorder singleRecorder = start(single);
		BaseLocationManager realTime = new CtsiRealTimeLocationManager(context, false, 10000, 3);
		Recorder realTimeRecorder = start(realTime);
		idle(10000);
		// Without any fix, both managers report the GPS timeout first and then their own timeout
		// within 10000 ms.
		assertEquals(Arrays.asList("gpsTimeout", "singleTimeout"), singleRecorder.calls);
		assertEquals(Arrays.asList("gpsTimeout", "realTimeTimeout"), realTimeRecorder.calls);
		// The real-time timeout carries null when no fix ever came.
		assertNull(realTimeRecorder.last);
		assertTrue(single.isIsfinshed() && realTime.isIsfinshed());
		assertTrue(locations.getRequestLocationUpdateListeners().isEmpty());
	}
}
