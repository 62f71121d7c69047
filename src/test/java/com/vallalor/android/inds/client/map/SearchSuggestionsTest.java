/*
 * Saves a query through SearchRecentSuggestions under SearchSuggestionsProvider's authority and
 * MODE, then reads it back from the provider's suggestion URI by a prefix.
 */
package com.vallalor.android.inds.client.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionsTest {

	@Test
	public void savedQueryIsSuggestedAgain() throws Exception {
		Robolectric.setupContentProvider(SearchSuggestionsProvider.class, SearchSuggestionsProvider.AUTHORITY);
		new SearchRecentSuggestions(RuntimeEnvironment.getApplication(), SearchSuggestionsProvider.AUTHORITY,
				SearchSuggestionsProvider.MODE).saveRecentQuery("天安门", null);
		Uri uri = Uri.parse("content://" + SearchSuggestionsProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
		// The query is saved on a worker thread.
		Cursor c = null;
		// Polls up to 100 times at 50 ms, 5 s in all, and stops at the first cursor that has rows.
		for (int i = 0; i < 100 && (c == null || c.getCount() == 0); i++) {
			Thread.sleep(50);
			c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, " ?", new String[] { "天安" }, null);
		}
		assertTrue(c.moveToFirst());
		// The suggestion's text must be the whole query, not the prefix.
		assertEquals("天安门", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
	}
}
