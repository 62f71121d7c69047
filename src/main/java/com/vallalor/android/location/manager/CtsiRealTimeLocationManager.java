/*
 * Streams every fix to the caller and remembers the latest one for the final report.
 */
package com.vallalor.android.location.manager;

import android.content.Context;

import com.vallalor.android.location.LocationInfo;

/**
 * Real-time request: every fix goes to onLocationResult until the timeout, which hands the last
 * fix (or null) to onRealTimeLocationTimeout.
 */
public class CtsiRealTimeLocationManager extends BaseLocationManager {

	/**
	 * Null until the first fix; the timeout hands it over as it is.
	 */
	private LocationInfo lastLocationInfo = null;

	public CtsiRealTimeLocationManager(Context context, boolean useNetwork, long timeout, int networkType) {
		super(context, useNetwork, timeout, networkType);
	}

	@Override
	protected void onFix(LocationInfo locationInfo) {
		lastLocationInfo = locationInfo;
		locationInterface.onLocationResult(locationInfo);
	}

	@Override
	protected void onTimeout() {
		// Closed before reporting, so no fix delivered later can follow the final callback.
		closeLocation();
		locationInterface.onRealTimeLocationTimeout(lastLocationInfo);
	}
}
