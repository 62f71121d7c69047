/*
 * Persists the last map latitude, longitude, zoom, API version and tile base URL in a private
 * shared-preferences file, with defaults from Constant when a key is absent. getInstance creates
 * one instance lazily and returns it on later calls, so MapSourceInfo and other callers read the
 * same stored values.
 */
package com.vallalor.map.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor editor;

	private static Preferences instance;

	/**
	 * The context from the first call creates the instance, and later calls ignore their context
	 * argument.
	 */
	public static Preferences getInstance(Context context) {
		if (instance == null) {
			instance = new Preferences(context);
		}
		return instance;
	}

	public Preferences(Context context) {
		this.sharedPref = context.getSharedPreferences("map_shared",
				Context.MODE_PRIVATE);
		// Every setter reuses this one editor.
		this.editor = sharedPref.edit();
	}

	/** 纬度 */
	public int getLastLatitudeE6() {
		return sharedPref.getInt("last_latitude", Constant.DEFAULT_LATITUDE);
	}

	public void setLastLatitudeE6(int latitude) {
		editor.putInt("last_latitude", latitude);
		// commit writes synchronously, so each setter has persisted its value before it returns.
		editor.commit();
	}

	/** 经度 */
	public int getLastLongitudeE6() {
		return sharedPref.getInt("last_longitude", Constant.DEFAULT_LONGITUDE);
	}

	public void setLastLongitudeE6(int longitude) {
		editor.putInt("last_longitude", longitude);
		editor.commit();
	}

	/** 缩放级别 */
	public int getLastZoom() {
		return sharedPref.getInt("last_zoom", Constant.DEFAULT_ZOOM);
	}

	public void setLastZoom(int zoom) {
		editor.putInt("last_zoom", zoom);
		editor.commit();
	}

	/** 版本号 */
	public String getAPIVersion() {
		// Falls back to "1.0.0" when no version has been stored.
		return sharedPref.getString("api_version", "1.0.0");
	}

	public void setAPIVersion(String version) {
		editor.putString("api_version", version);
		editor.commit();
	}

	/** 图源URL */
	public String getBaseUrl() {
		return sharedPref.getString("base_url", Constant.DEFAULT_URL);
	}

	public void setBaseUrl(String url) {
		editor.putString("base_url", url);
		editor.commit();
	}
}
