/*
 * Gets positions through the AMap LocationManagerProxy and forwards them to a
 * NetworkLocationListener. requestLocation registers this object for updates from the lbs
 * provider. Each AMapLocation then arrives in onLocationChanged(AMapLocation), gets the
 * base-station provider name and is wrapped, with the current cell type, cell list and Wi-Fi list,
 * into a LocationInfo marked correct. closeLocation removes the updates, destroys the proxy and
 * clears the field; only the constructor sets the proxy, so locating again needs a new instance.
 */
package com.vallalor.android.location.network;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.vallalor.android.location.BaseInfo_Cells;
import com.vallalor.android.location.CTSILocation;
import com.vallalor.android.location.LocationInfo;
import com.vallalor.android.location.LocationStatus;
import com.vallalor.android.location.WifiLocation;
import com.vallalor.android.utils.CtsiLog;

public class NetworkLocation_Gaode extends BaseNetworkLocation implements
		AMapLocationListener {

	private LocationManagerProxy locationManager = null;
	private static final String KEY = "YOUR_AMAP_KEY";
	private NetworkLocationListener locListener;
	private static final String TAG = "BaseStateLocationByG";
	private Context mContext;
	
	public NetworkLocation_Gaode(Context context, NetworkLocationListener locListener) {
		locationManager = LocationManagerProxy.getInstance(context);
		this.locListener = locListener;
		this.mContext = context;
	}

	/**
	 * 请求获取实时的地理坐标信息。
	 */
	@Override
	public void requestLocation() {
		Log.d(TAG, "requestLocation");
		// 第一个参数是定位provider，第二个参数时间最短是5000毫秒，第三个参数距离间隔单位是米
		locationManager.requestLocationUpdates("lbs", 5000, 10, this);
	}

	/**
	 * 停止定位。
	 */
	@Override
	public void closeLocation() {
		Log.d(TAG, "closeBaseStateLocation");
		if (locationManager != null) {
			locationManager.removeUpdates(NetworkLocation_Gaode.this);
			locationManager.destory();
		}
		// The field is cleared even when it was already null, so a second closeLocation skips the
		// proxy calls.
		locationManager = null;
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.d(TAG, "onProviderDisabled");
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.d(TAG, "onProviderEnabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.d(TAG, "onStatusChanged");
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		Log.d(TAG, "onLocationChanged");
		Log.d(TAG, "onLocationChanged");
		// A null fix is ignored and the listener is not called.
		if (amapLocation != null) {
			CtsiLog.log().write(amapLocation.getTime()+"");
			// The fix object itself is relabelled and passed on, unlike the Baidu path, which
			// copies values into a new Location.
			amapLocation.setProvider(CTSILocation.BASESTATE_PROVIDER);
			LocationInfo locInfo = new LocationInfo(
					amapLocation,
					LocationStatus.GAODE_LOCATION,
					BaseInfo_Cells.getCellInfo().getType(),
					BaseInfo_Cells.getCellInfo().getCellsList(),
					new WifiLocation(mContext).getWifiList());
			locInfo.setIsCorrect(true);
			
			if (locListener != null)
				locListener.onGetLocation(locInfo);
		}
	}
}
