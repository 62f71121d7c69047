/*
 * Wraps the app's default SharedPreferences to read and write client settings under the key names
 * defined in G, returning a default whenever a key is unset. getInstance keeps a single instance
 * holding one SharedPreferences and one Editor; each setter writes through that editor and commits
 * at once. Some settings are stored as strings and parsed to int on read, others as native int or
 * boolean, so each key must always be written with the type its getter reads.
 */
package com.vallalor.android.inds.client.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class P {

	private static P instance = null;
	private SharedPreferences sharedPreference = null;
	private SharedPreferences.Editor editor = null;

	/**
	 * Returns null when first called with a null context; once created, later contexts are ignored
	 * and the instance keeps the preferences obtained from the first one.
	 */
	public synchronized static P getInstance(Context context) {
		if (instance == null && context != null) {
			instance = new P(context);
		}

		return instance;
	}

	/**
	 * Public, so extra instances can be built; they read the same default preferences but each has
	 * its own editor.
	 */
	public P(Context context) {
		sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);

		// One editor is created here and reused by every setter, rather than a new one per write.
		editor = sharedPreference.edit();
	}

	/**  数据更新周期 */
	public int getDataUpdate() {
		String period = sharedPreference.getString(G.PREFERENCE_CONFIG_DATA_UPDATE_PERIOD,
				"120");
		// Integer.valueOf throws NumberFormatException if the stored text is not a number; when
		// unset the default "120" parses to 120.
		return Integer.valueOf(period);
	}

	/** 定位等待超时 */
	public int getLocationTime() {
		String time = sharedPreference.getString(
				G.PREFERENCE_CONFIG_CLIENT_LOCATION_TIMEOUT, "30");
		return Integer.valueOf(time);

	}

	/** 附件存储路径 */
	public String getAttachmentLocation() {
		return sharedPreference.getString(
				G.PREFERENCE_CONFIG_ATTACHMENT_LOCATION,
				G.DefaultAttachmentLocation);
	}

	public void setAttachmentLocation(String attachmentLocation) {
		editor.putString(G.PREFERENCE_CONFIG_ATTACHMENT_LOCATION,
				attachmentLocation);
		// commit writes synchronously and returns whether it succeeded; that result is not checked
		// here.
		editor.commit();
	}

	/** 是否开启通知功能 */
	public boolean getEnableNotif() {
		return sharedPreference.getBoolean(
				G.PREFERENCE_CONFIG_CLIENT_NOTIFICATION_ENABLE, true);
	}

	/** 信号灯提示 */
	public  void setLed(boolean isEnable) {		
		editor.putBoolean(G.PREFERENCE_CONFIG_CLIENT_NOTIFICATION_LED_ENABLE,
				isEnable);
		editor.commit();
	}
	
	public boolean getLed() {
		return sharedPreference.getBoolean(
				G.PREFERENCE_CONFIG_CLIENT_NOTIFICATION_LED_ENABLE, true);
	}

	/** 振动提示 */
	public void setVibrate(boolean isEnable) {		
		editor.putBoolean(G.PREFERENCE_CONFIG_CLIENT_NOTIFICATION_VIBRATE_ENABLE,
				isEnable);
		editor.commit();
	}
	
	public boolean getVibrate() {
		return sharedPreference.getBoolean(
				G.PREFERENCE_CONFIG_CLIENT_NOTIFICATION_VIBRATE_ENABLE, true);
	}
	
	public void setWidth(int width) {
		editor.putInt(G.PREFERENCE_CONFIG_CLIENT_PICTURE_PPI_WIDTH,
				width);
		editor.commit();
	}
	
	public int getWidth() {
		// getInt throws ClassCastException if this key was stored as another type, such as a
		// string.
		return sharedPreference.getInt(
				G.PREFERENCE_CONFIG_CLIENT_PICTURE_PPI_WIDTH, 1280);
	}
	public void setHeight(int height) {
		editor.putInt(G.PREFERENCE_CONFIG_CLIENT_PICTURE_PPI_HEIGHT,
				height);
		editor.commit();
	}
	
	public int getHeight() {
		return sharedPreference.getInt(
				G.PREFERENCE_CONFIG_CLIENT_PICTURE_PPI_HEIGHT, 960);
	}
	
	

	public void setQuality(int quality) {
		editor.putInt(G.PREFERENCE_CONFIG_CLIENT_PICTURE_QUALITY, quality);
		editor.commit();
	}

	public int getQuality() {
		return sharedPreference.getInt(
				G.PREFERENCE_CONFIG_CLIENT_PICTURE_QUALITY, 90);
	}
	
	/**  通知周期 */
	public int getNotification_Period() {
		// Unset gives -1; setNotification_Period stores String.valueOf(period), so 15 is saved as
		// "15" and parses back to 15.
		String period = sharedPreference.getString(
				G.PREFERENCE_CONFIG_CLIENT_NOTIFICATION_PERIOD,
				String.valueOf(-1));
		return Integer.valueOf(period);
	}

	public void setNotification_Period(int period) {		
		editor.putString(G.PREFERENCE_CONFIG_CLIENT_NOTIFICATION_PERIOD, String.valueOf(period));
		editor.commit();
	}

	public String getDefaultCity() {
		return sharedPreference.getString(
				G.PREFERENCE_CONFIG_CLIENT_MAP_DEFAULTCITY, "");

	}

	public void setDefaultCity(String city) {		
		editor.putString(G.PREFERENCE_CONFIG_CLIENT_MAP_DEFAULTCITY,
				city);
		editor.commit();
	}
	
	/**  地图配置项目 */
	public boolean getNoticeWhenCityChange() {
		return sharedPreference.getBoolean(
				G.PREFERENCE_CONFIG_CLIENT_MAP_CHANGECITYNOTICE, true);
	}

	public void setNoticeWhenCityChange(boolean change) {
		editor.putBoolean(G.PREFERENCE_CONFIG_CLIENT_MAP_CHANGECITYNOTICE,
				change);
		editor.commit();

	}

}
