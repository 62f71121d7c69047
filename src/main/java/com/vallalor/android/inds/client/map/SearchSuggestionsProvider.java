/*
 * Registers the authority and query-only mode for stored recent searches; Activity_SearchResult
 * writes suggestions through these same constants.
 */
package com.vallalor.android.inds.client.map;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionsProvider extends SearchRecentSuggestionsProvider {

	public final static String AUTHORITY = "com.vallalor.android.inds.client.map.SearchSuggestionsProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public SearchSuggestionsProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
