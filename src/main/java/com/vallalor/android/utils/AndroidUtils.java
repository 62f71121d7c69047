/*
 * Reports whether the GPS provider is enabled in the device's location settings.
 */
package com.vallalor.android.utils;

import android.content.Context;
import android.location.LocationManager;

public class AndroidUtils {	

	/**
	 * 检测GPS
	 */
	public static Boolean IsGPSAvailable(Context context) {
		LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	    // Enabled means switched on, not that a fix is available.
	    return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
