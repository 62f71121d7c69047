/*
 * Listener contract between a location request and its caller; BaseLocationManager and its
 * subclasses call the result, timeout, satellite and exception methods.
 */
package com.vallalor.android.location.manager;

import com.vallalor.android.location.LocationInfo;

/**
 * Callbacks of one location request. The managers call them on the UI thread.
 */
public interface CtsiLocationInterface {
	/** 定位开始 */
	void onLocationStart();

	/** A fix: the single fix, or each fix of a real-time request. */
	void onLocationResult(LocationInfo locationInfo);

	/** GPS gave no fix in its share of the time (or is off); network location follows when used. */
	void onGpsTimeout(String message);

	/** A single request got no fix before its timeout. */
	void onSingleLocationTimeout(String message);

	/** A real-time request ended; the last fix, or null when there was none. */
	void onRealTimeLocationTimeout(LocationInfo locationInfo);

	/** Satellites in view, and a short note of how many serve the fix. */
	void satelliteStatus(int satelliteCount, String message);

	/**
	 * Gets the message of an exception thrown while starting the request, after the request has
	 * been closed; the message may be null.
	 */
	void catchException(String message);

	/** Whether the network providers may be used once GPS has timed out. */
	boolean useNetwork();
}
