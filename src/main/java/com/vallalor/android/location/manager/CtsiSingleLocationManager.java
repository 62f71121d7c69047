/*
 * Ends the request at the first fix or at the timeout, whichever comes first.
 */
package com.vallalor.android.location.manager;

import android.content.Context;

import com.vallalor.android.location.LocationInfo;

/**
 * Single request: the first fix goes to onLocationResult and ends it; with none before the
 * timeout, onSingleLocationTimeout.
 */
public class CtsiSingleLocationManager extends BaseLocationManager {

	public CtsiSingleLocationManager(Context context, boolean useNetwork, long timeout, int networkType) {
		super(context, useNetwork, timeout, networkType);
	}

	@Override
	protected void onFix(LocationInfo locationInfo) {
		// Closing first sets the finished flag, so any later GPS or network fix is dropped by
		// deliver.
		closeLocation();
		locationInterface.onLocationResult(locationInfo);
	}

	@Override
	protected void onTimeout() {
		closeLocation();
		locationInterface.onSingleLocationTimeout("定位超时");
	}
}
