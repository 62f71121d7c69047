/*
 * Stores a position as double degrees and converts it to integer microdegrees when read.
 */
package com.vallalor.map.util;

/**
 * A point on the map in degrees, readable in degrees or in microdegrees (E6).
 */
public class GeoPoint {
	private double latitude;
	private double longitude;

	/**
	 * Microdegrees, e.g. 39900000 for 39.9.
	 */
	public GeoPoint(int latitudeE6, int longitudeE6) {
		// Dividing by the double 1E6 keeps the fraction, so 39900000 becomes 39.9.
		this.latitude = latitudeE6 / 1E6;
		this.longitude = longitudeE6 / 1E6;
	}

	/**
	 * Degrees.
	 */
	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getLatitudeE6() {
		// Rounding rather than truncating turns 39.9 back into 39900000, even when the
		// floating-point product lands just below it.
		return (int) Math.round(latitude * 1E6);
	}

	public int getLongitudeE6() {
		return (int) Math.round(longitude * 1E6);
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
