/*
 * Builds tile addresses from the base URL kept in Preferences.
 */
package com.vallalor.map.util;

import android.content.Context;

public class MapSourceInfo {
	public String buildTileURLString(Context context, int x, int y, int z) {
		StringBuilder sb = new StringBuilder();
		// Appends z, x and y in that order, so z=12, x=3, y=5 gives the base URL followed by
		// "12/3/5".
		sb.append(Preferences.getInstance(context).getBaseUrl()).append(z)
				.append("/").append(x).append("/").append(y);

		return sb.toString();
	}
}
