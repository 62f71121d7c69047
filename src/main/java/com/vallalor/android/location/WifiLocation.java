/*
 * Collects Wi-Fi access points for location. getWifiList returns the connected network first, then
 * the other scan results, or null when Wi-Fi is off. buildWifiTowerJsonArray turns that list into
 * JSON objects with mac_address, signal_strength and age.
 */
package com.vallalor.android.location;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.vallalor.android.utils.CtsiLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiLocation {
	private WifiManager wifiMangager;
	private static final String TAG = "WifiLocation";

	public WifiLocation(Context context) {
		wifiMangager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public JSONArray buildWifiTowerJsonArray() {
		try {
			JSONArray wifiTowerArray = new JSONArray();

			// When Wi-Fi is off, getWifiList returns null, so the loop throws; the catch below
			// logs it and the method returns null.
			for (WifiInfo wifiTower : getWifiList()) {
				JSONObject wifiTowerObj = new JSONObject();
				wifiTowerObj.put("mac_address", wifiTower.getBssid());
				wifiTowerObj.put("signal_strength",wifiTower.getRssi());
				wifiTowerObj.put("age",wifiTower.getAge());
				wifiTowerArray.put(wifiTowerObj);
			}
			return wifiTowerArray;
		} catch (Exception ex) {
			CtsiLog.log().write(ex);
			ex.printStackTrace();
		}
		return null;
	}
	public List<WifiInfo> getWifiList() {
		// 判断wifi是否开启
		if (!wifiMangager.isWifiEnabled()) {
			return null;
		}
		List<WifiInfo> allWifiList=new ArrayList<WifiInfo>();

		android.net.wifi.WifiInfo connWifi = wifiMangager.getConnectionInfo();
		WifiInfo curWifi=null;

		if (connWifi != null) {
			Log.d(TAG, "connWifi != null");
			String bssid =connWifi.getBSSID();
			int rssi = connWifi.getRssi();
			curWifi=new WifiInfo(bssid, rssi);
			allWifiList.add(curWifi);
		} 
		List<ScanResult> scanList=wifiMangager.getScanResults();

		for(ScanResult sr:scanList){
			WifiInfo wifi=new WifiInfo(sr.BSSID, sr.level);
			// Drops scan entries that WifiInfo.equals matches to the connected entry, so that
			// network appears once and first.
			if(!wifi.equals(curWifi)){
				allWifiList.add(wifi);
			}
			
		}
		
		return allWifiList;
	}
}
