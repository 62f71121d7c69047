/*
 * Constants for location sources, request modes and cell network types. Source and mode codes
 * overlap, as GAODE_LOCATION and REALTIME_LOCATION are both 1.
 */
package com.vallalor.android.location;

public class LocationStatus {

	/***
	 * GPS定位
	 */
	public static final int GPS_LOCATION = 4;
	/***
	 * 高德定位
	 */
	public static final int GAODE_LOCATION = 1;
	/***
	 * 百度定位
	 */
	public static final int BAIDU_LOCATION = 2;

	/***
	 * 实时定位
	 */
	public static final int REALTIME_LOCATION = 1;
	/***
	 * 单次定位
	 */
	public static final int SINGLE_LOCATION = 0;
	
	
	public static final String NETWORK_GSM="gsm";
	public static final String NETWORK_CDMA="cdma";
}
