/*
 * Callback a network locator uses to deliver a LocationInfo or report failure.
 */
package com.vallalor.android.location.network;

import com.vallalor.android.location.LocationInfo;

public interface NetworkLocationListener {
	/**
	 * 定位成功
	 */
	public void onGetLocation(LocationInfo locInfo);
	
	/**
	 * 定位失败
	 */
	public void onLocationFailed();
	


}
