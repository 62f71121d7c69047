package com.vallalor.android.inds.client.map;

import static org.junit.Assert.assertEquals;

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
	public void savedQueryIsSuggestedAgain() {
		Robolectric.setupContentProvider(SearchSuggestionsProvider.class, SearchSuggestionsProvider.AUTHORITY);
		new SearchRecentSuggestions(RuntimeEnvironment.getApplication(), SearchSuggestionsProvider.AUTHORITY,
				SearchSuggestionsProvider.MODE).saveRecentQuery("天安门", null);
		Uri uri = Uri.parse("content://" + SearchSuggestionsProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, " ?", new String[] { "天安" }, null);
		c.moveToFirst();
		assertEquals("天安门", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
	}
}
