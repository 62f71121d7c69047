/*
 * Robolectric tests of the POI search results screen. search registers SearchSuggestionsProvider
 * and starts the screen with an ACTION_SEARCH intent, as the system does. One test picks a found
 * place, checks that the query was kept as a suggestion, and follows the place to the map with
 * Activity_MapTest's helpers. The other checks the footer shown when nothing is found, and its
 * retry.
 */
package com.vallalor.android.inds.client.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.global.P;
import com.vallalor.map.util.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class Activity_SearchResultTest {

	/** The results screen as the system search starts it for the map's search item. */
	static Activity_SearchResult search(Device d, String query) {
		// The provider is registered before the screen starts, so queries it records land at this
		// authority.
		Robolectric.setupContentProvider(SearchSuggestionsProvider.class, SearchSuggestionsProvider.AUTHORITY);
		Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(d.app, Activity_SearchResult.class)
				.putExtra(SearchManager.QUERY, query);
		return Robolectric.buildActivity(Activity_SearchResult.class, intent).setup().get();
	}

	/** A place found in the default city chosen from the settings' list is listed; a tap keeps the query as a suggestion and shows the place on the map. */
	@Test
	public void foundPlaceIsShownOnTheMap() throws Exception {
		Device d = new Device(Device.IMSI);
		List<String> cities = Arrays.asList(d.app.getResources().getStringArray(R.array.pref_defaultcity_entries));
		// The entries and values arrays are parallel, so the entry's index picks its value. An
		// entry that is absent gives index −1 and the lookup throws.
		P.getInstance(d.app).setDefaultCity(d.app.getResources().getStringArray(R.array.pref_defaultcity_values)[cities.indexOf("北京市")]);
		Activity_SearchResult results = search(d, "天安门");
		final ListView list = (ListView) results.findViewById(R.id.lsv_poiresult);
		assertTrue(d.run(10000, new Callable<Boolean>() {
			public Boolean call() {
				// The list holds one footer row besides the places (see the no-result test), so a
				// count above 1 means at least one place.
				return list.getAdapter().getCount() > 1;
			}
		}));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("天安门", ((TextView) row.findViewById(R.id.txv_address)).getText().toString());
		list.performItemClick(row, 0, 0);

		// The selection and its argument ask for suggestions matching the prefix. Exactly one row
		// means the tap stored the query once.
		Cursor c = d.app.getContentResolver().query(Uri.parse("content://" + SearchSuggestionsProvider.AUTHORITY + "/"
				+ SearchManager.SUGGEST_URI_PATH_QUERY), null, " ?", new String[] { "天安" }, null);
		assertEquals(1, c.getCount());
		Activity_Map map = Activity_MapTest.nextMap(d).get();
		Activity_MapTest.assertAt(39.9087, 116.3975, map.mapView.getMapCenter());
		GeoPoint marker = map.overlay_poi.getItem(0).getPoint();
		Activity_MapTest.assertAt(39.9087, 116.3975, marker);
	}

	/** Nothing found: the footer says so and offers a retry, which asks again. */
	@Test
	public void noResultOffersRetry() throws Exception {
		Device d = new Device(Device.IMSI);
		Activity_SearchResult results = search(d, "火星基地");
		final TextView message = (TextView) results.layout_poisearch_nail.findViewById(R.id.txv_exception);
		Callable<Boolean> told = new Callable<Boolean>() {
			public Boolean call() {
				return message.isShown() && "没有找到查询的地点,是否重试".equals(message.getText().toString());
			}
		};
		assertTrue(d.run(10000, told));
		// With nothing found, only the footer row is left, so the count minus 1 is 0.
		assertEquals(0, results.lsv_poiresult.getAdapter().getCount() - 1);
		results.btn_retry.performClick();
		// The retry shows the loading view at once, before the second answer comes.
		assertEquals(View.VISIBLE, results.layout_loading.getVisibility());
		assertTrue(d.run(10000, told));
	}
}
