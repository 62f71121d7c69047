/*
 * Robolectric tests of the map screen, driven as a user would drive it. tapTile and nextMap open
 * the map from the main grid. assertCentreTileDrawn redraws it until the tile under its centre is
 * decoded and cached under its URL. touch and the zoom controls move the map, and the Preferences
 * singleton is checked to follow each new centre and zoom. nextMap keeps the controller in the
 * static opened, and leaveMap runs after every test to tear that screen down. Other test classes
 * in this package reuse nextMap and assertAt.
 */
package com.vallalor.android.inds.client.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ZoomControls;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.ui.task.TaskJobsTest;
import com.vallalor.android.inds.client.common.activity.authotiedgrid.layout.AuthorityItem;
import com.vallalor.android.inds.client.global.P;
import com.vallalor.map.main.MapView;
import com.vallalor.map.overlay.MyLocationOverlay;
import com.vallalor.map.util.Constant;
import com.vallalor.map.util.GeoPoint;
import com.vallalor.map.util.Preferences;
import com.vallalor.map.util.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class Activity_MapTest {

	/** Taps the main screen's tile with this title. */
	static void tapTile(Activity main, int title) {
		// Compares each adapter item's Title with the resolved string and clicks every matching
		// position. A title that is absent clicks nothing, so nextMap then finds no started
		// activity.
		GridView grid = (GridView) main.findViewById(R.id.grid_main);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((AuthorityItem) grid.getAdapter().getItem(i)).Title.equals(main.getString(title)))
				grid.performItemClick(null, i, i);
		}
	}

	/**
	 * Static so that leaveMap, and the marker test that sets it directly, reach the controller of
	 * the map opened last. It is null when no map is open.
	 */
	static ActivityController<Activity_Map> opened;

	/** The map the app asked for, created, started and resumed. */
	static ActivityController<Activity_Map> nextMap(Device d) {
		// Robolectric's getNextStartedActivity removes the intent it returns, so each started
		// screen is taken once. The assertion fails if the app started anything other than
		// Activity_Map.
		Intent intent = shadowOf(d.app).getNextStartedActivity();
		assertEquals(Activity_Map.class.getName(), intent.getComponent().getClassName());
		return opened = Robolectric.buildActivity(Activity_Map.class, intent).setup();
	}

	/** Leaving the map stops its locating, whose worker would otherwise outlive the test. */
	@After
	public void leaveMap() {
		// Pause, stop and destroy are called in lifecycle order. opened is cleared even when
		// nothing was open, so the next test starts with none.
		if (opened != null)
			opened.pause().stop().destroy();
		opened = null;
	}

	/** Row/column of the tile that holds a point at a zoom, in the map's own grid. */
	static String tileOf(GeoPoint p, int zoom) {
		// y is the latitude's Mercator value in degrees, scaled by r. At latitude 0, tan(90·π/360)
		// = tan(π/4) = 1 and its log is 0, so y = 0 and the row becomes ORIGIN_Y / res / 256.
		double r = 2.00375083427892E07 / 180.0, res = Constant.GROUND_RESOLUTION[zoom];
		double y = Math.log(Math.tan((90 + p.getLatitude()) * Math.PI / 360.0)) / (Math.PI / 180.0) * r;
		// The key is zoom/row/column: the row counts down from ORIGIN_Y and the column across from
		// ORIGIN_X, each divided by res and then by 256. The int cast truncates toward zero.
		return zoom + "/" + (int) ((Constant.ORIGIN_Y - y) / res / 256) + "/"
				+ (int) ((p.getLongitude() * r - Constant.ORIGIN_X) / res / 256);
	}

	/** Draws the map as the screen does until the tile under its centre shows the stand-in's tile for the centre. */
	static void assertCentreTileDrawn(Device d, final MapView map) throws Exception {
		// The same URL names the cache file checked below, through Tools.format, so the test and
		// the map must derive the key alike.
		final String url = d.server.tileBaseUrl() + tileOf(map.getMapCenter(), map.getZoomLevel());
		// The check goes to d.run with a 10000 ms limit, and the URL is the assertion's message.
		assertTrue(url, d.run(10000, new Callable<Boolean>() {
			public Boolean call() {
				// Each poll draws the map again on a bitmap of its size, as the screen would, so
				// tiles that loaded since the last poll are placed.
				map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
				for (int i = 0; i < map.getChildCount(); i++) {
					View v = map.getChildAt(i);
					// Only the first ImageView that covers the centre pixel decides the poll. Left
					// and top are inclusive, right and bottom exclusive: on a 480-wide map the
					// centre is x = 240, so a tile from 0 to 240 misses and one from 240 to 496
					// counts. A tile still without a decoded bitmap, or without its file, fails
					// this poll.
					if (v instanceof ImageView && v.getLeft() <= map.getWidth() / 2 && v.getRight() > map.getWidth() / 2
							&& v.getTop() <= map.getHeight() / 2 && v.getBottom() > map.getHeight() / 2)
						return ((ImageView) v).getDrawable() instanceof BitmapDrawable
								&& ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap() != null
								&& map.getContext().getFileStreamPath(Tools.format(url)).exists();
				}
				// No tile view covers the centre yet, so the next poll tries again.
				return false;
			}
		}));
	}

	static void touch(View v, int action, float x, float y) {
		// Down time and event time are both now, and metaState is 0. The event goes straight to
		// dispatchTouchEvent of the given view.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	static void assertAt(double lat, double lng, GeoPoint p) {
		// The tolerance is one E6 unit, so a centre stored in Preferences as E6 integers and read
		// back in degrees still matches.
		assertEquals(lat, p.getLatitude(), 1e-6);
		assertEquals(lng, p.getLongitude(), 1e-6);
	}

	/** Map tile: opens at the saved centre and zoom with the stand-in's tiles; drag and zoom move them, saved. */
	@Test
	public void mapTileDrawsTilesForTheCentreAndPansAndZooms() throws Exception {
		Device d = new Device(Device.IMSI);
		Activity main = d.launch(30000);
		Preferences saved = Preferences.getInstance(d.app);
		// The centre tile's file was cut short by a broken-off download; like a phone, the host decodes no such file.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// The file is named from the saved centre and zoom, the same key the map opens on. The
		// later check that its tile decodes can pass only if the map fetches the tile again over
		// this file.
		FileOutputStream cut = d.app.openFileOutput(Tools.format(d.server.tileBaseUrl()
				+ tileOf(new GeoPoint(saved.getLastLatitudeE6(), saved.getLastLongitudeE6()), saved.getLastZoom())), 0);
		// These are the first four bytes of the PNG signature with nothing after them, so decoding
		// fails.
		cut.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		cut.close();
		tapTile(main, R.string.main_mapItem);
		MapView map = nextMap(d).get().mapView;
		// The saved values are E6 integers, so dividing by 1E6 turns them into degrees.
		assertAt(saved.getLastLatitudeE6() / 1E6, saved.getLastLongitudeE6() / 1E6, map.getMapCenter());
		assertEquals(saved.getLastZoom(), map.getZoomLevel());
		assertCentreTileDrawn(d, map);

		GeoPoint before = map.getMapCenter();
		// A drag of 100 px to the left must raise the centre's longitude, and after release the
		// saved longitude must equal the centre's E6 value.
		touch(map, MotionEvent.ACTION_DOWN, 200, 200);
		touch(map, MotionEvent.ACTION_MOVE, 100, 200);
		touch(map, MotionEvent.ACTION_UP, 100, 200);
		assertTrue(map.getMapCenter().getLongitude() > before.getLongitude());
		assertEquals(map.getMapCenter().getLongitudeE6(), saved.getLastLongitudeE6());
		int zoom = map.getZoomLevel();
		ZoomControls zoomControls = null;
		for (int i = 0; i < map.getChildCount(); i++)
			if (map.getChildAt(i) instanceof ZoomControls)
				zoomControls = (ZoomControls) map.getChildAt(i);
		((ViewGroup) zoomControls).getChildAt(zoom < 14 ? 1 : 0).performClick();
		assertEquals(zoom < 14 ? zoom + 1 : zoom - 1, map.getZoomLevel());
		assertEquals(map.getZoomLevel(), saved.getLastZoom());
		assertCentreTileDrawn(d, map);

		// A smaller map needs fewer tiles; every tile view left is on it.
		map.layout(0, 0, 100, 100);
		map.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		for (int i = 0; i < map.getChildCount(); i++) {
			View v = map.getChildAt(i);
			// Views that are not ImageViews are skipped. Each ImageView must overlap the 0..100
			// square on both axes.
			assertTrue(!(v instanceof ImageView) || v.getLeft() < 100 && v.getRight() > 0 && v.getTop() < 100 && v.getBottom() > 0);
		}
	}

	/** A customer's "map" button opens the map on that point with its marker; "back to the POI" returns there. */
	@Test
	public void customerPositionIsShownAndBackToThePoiReturnsToIt() throws Exception {
		Device d = new Device(Device.IMSI);
		tapTile(d.launch(30000), R.string.main_customerItem);
		Activity customers = d.nextActivity();
		final ListView list = (ListView) customers.findViewById(R.id.lsv_customers);
		assertTrue(d.run(5000, new Callable<Boolean>() {
			public Boolean call() {
				// Waits for more than one row, then selects row 0 before the map button.
				return list.getAdapter() != null && list.getAdapter().getCount() > 1;
			}
		}));
		list.performItemClick(null, 0, 0);
		customers.findViewById(R.id.btn_viewmap).performClick();
		// peekNextStartedActivity leaves the intent in place, so nextMap can still take it.
		Intent shown = shadowOf(d.app).peekNextStartedActivity();
		double lat = shown.getDoubleExtra("INTENT_MAP_LATITUDE", 0), lng = shown.getDoubleExtra("INTENT_MAP_LONGITUDE", 0);
		// Missing extras default to 0, so positive values prove both were sent.
		assertTrue(lat > 0 && lng > 0);
		Activity_Map map = nextMap(d).get();
		assertAt(lat, lng, map.mapView.getMapCenter());
		// The first POI item sits on the same point as the centre.
		assertAt(lat, lng, map.overlay_poi.getItem(0).getPoint());
		assertCentreTileDrawn(d, map.mapView);

		touch(map.mapView, MotionEvent.ACTION_DOWN, 200, 200);
		// A down at (200,200) and an up at (20,40) with no move in between must still shift the
		// centre by more than 1e-4 degrees of latitude.
		touch(map.mapView, MotionEvent.ACTION_UP, 20, 40);
		assertTrue(Math.abs(map.mapView.getMapCenter().getLatitude() - lat) > 1e-4);
		// The poilocation menu item must bring the centre back to the POI.
		shadowOf(map).clickMenuItem(R.id.poilocation);
		assertAt(lat, lng, map.mapView.getMapCenter());
		// The search item is clicked with nothing to assert: it only has to run without throwing.
		shadowOf(map).clickMenuItem(R.id.search);
	}

	/** On a screen of density 2 the POI's marker is drawn, as at density 1, with its bottom centre on the point. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void theMarkerSitsOnItsPointAtAnyDensity() throws Exception {
		Device d = new Device(Device.IMSI);
		Intent intent = new Intent(d.app, Activity_Map.class).putExtra("INTENT_MAP_LATITUDE", 39.9087)
				.putExtra("INTENT_MAP_LONGITUDE", 116.3975);
		// Setting opened lets leaveMap tear this map down as well.
		Activity_Map map = (opened = Robolectric.buildActivity(Activity_Map.class, intent).setup()).get();
		Canvas canvas = new Canvas(Bitmap.createBitmap(map.mapView.getWidth(), map.mapView.getHeight(), Bitmap.Config.ARGB_8888));
		// The overlay is drawn alone, so the marker is the last operation in the canvas
		// description.
		map.overlay_poi.draw(canvas, map.mapView); // as the map draws it, on a canvas of its own
		Bitmap marker = Tools.getBmpFromDrawable(map.overlay_poi.getItem(0).getMarker());
		Point at = map.mapView.getProjection().toPixels(map.overlay_poi.getItem(0).getPoint(), null);
		String[] drawn = shadowOf(canvas).getDescription().split("\n");
		// Expects the bitmap's top-left at (x − width/2, y − height) in integer division. A point
		// at (240,400) with a 41×60 marker gives "at (220,340)".
		assertEquals(shadowOf(marker).getDescription() + " at (" + (at.x - marker.getWidth() / 2) + ","
				+ (at.y - marker.getHeight()) + ")", drawn[drawn.length - 1]);
	}

	/** "My location": a real-time fix, reverse-geocoded by the stand-in; the map marks it and keeps its province as the default city. */
	@Test
	public void myLocationMarksTheFixAndStoresItsProvince() throws Exception {
		Device d = new Device(Device.IMSI);
		tapTile(d.launch(30000), R.string.main_mapItem);
		// Takes the set of blink threads before the map opens, so only threads it starts count as
		// new.
		Set<Thread> blinking = blinking();
		final Activity_Map map = nextMap(d).get();
		// The run the map starts on opening ends without a fix; the menu starts the next one.
		assertTrue(d.run(10000, new Callable<Boolean>() {
			public Boolean call() {
				// Compares TaskJobsTest.toast() with the text the failed run shows.
				return "定位失败".equals(TaskJobsTest.toast());
			}
		}));
		d.run(1500, null); // its worker sees the end within 500 ms
		// Resets the stored default city, so the poll below passes only once this fix has written
		// one.
		P.getInstance(map).setDefaultCity("");
		shadowOf(map).clickMenuItem(R.id.mylocation);
		final Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.1062);
		fix.setLongitude(113.3245);
		fix.setTime(System.currentTimeMillis());
		final LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(d.run(10000, new Callable<Boolean>() {
			public Boolean call() {
				// The fix is sent again on every poll, so it reaches the listener whenever the
				// menu's run registers it.
				shadowOf(lm).simulateLocation(fix);
				return "广东省".equals(P.getInstance(map).getDefaultCity());
			}
		}));
		assertAt(23.1062, 113.3245, map.mapView.getMapCenter());
		assertAt(23.1062, 113.3245, new GeoPoint(map.getSelfLat(), map.getSelfLng()));
		// Leaving the map ends its locating then and there, not at the run's timeout, and its marker's blinking.
		leaveMap();
		// Runs up to 40 rounds of 50 ms, 2 s in all, idling the main looper each round so queued
		// teardown work runs. The loop stops early once no listener is left and no blink thread is
		// new.
		for (int i = 0; i < 40 && (!shadowOf(lm).getLocationUpdateListeners().isEmpty() || !blinking.containsAll(blinking())); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		// containsAll holds only if every blink thread still running was already there before the
		// map opened.
		assertTrue(blinking.containsAll(blinking()));
	}

	/** The my-location markers' blink threads that run. */
	static Set<Thread> blinking() {
		// Matches threads by the class names in their stacks. The prefix match also covers
		// MyLocationOverlay's inner classes, whose names start with its own.
		Set<Thread> found = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement e : t.getValue())
				if (e.getClassName().startsWith(MyLocationOverlay.class.getName()))
					found.add(t.getKey());
		return found;
	}
}
