/*
 * Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): one fix as a
 * LocationClient reports it. Only the members the app calls.
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	/** Location type of a fix from the network. */
	public static final int TypeNetWorkLocation = 161;

	private String coorType;
	private int locType;
	private double latitude;
	private double longitude;
	private float speed;
	private float radius;
	private float derect;

	BDLocation(Location location, String coorType) {
		this.coorType = coorType;
		this.locType = TypeNetWorkLocation;
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		this.speed = location.getSpeed();
		this.radius = location.getAccuracy();
		this.derect = location.getBearing();
	}

	public String getCoorType() {
		return coorType;
	}

	public float getDerect() {
		return derect;
	}

	/** No address lookup here: always null. */
	public String getDistrict() {
		return null;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getSpeed() {
		return speed;
	}

	public float getRadius() {
		return radius;
	}
}
