package com.vallalor.android.inds.client.biz.protocol.map;

/**
 * A landmark near a reverse-geocoded point (parsed by Gson): its name, the direction (东西南北)
 * from the point, and the distance in metres.
 */
public class OffsetLocation {
	String name;
	String direction;
	String distance;

	public String getName() {
		return name;
	}

	public String getDirection() {
		return direction;
	}

	public String getDistance() {
		return distance;
	}
}
