/*
 * Holds a location reply parsed from JSON: a response code, coordinates, province, city, county
 * and nearby landmarks. Its toString builds two lines of text. The first gives the administrative
 * area and the second places the point relative to the nearest landmark, in whole metres.
 */
package com.vallalor.android.inds.client.biz.protocol.map;

import java.util.List;

public class OffsetLocationResult {
	/**
	 * The server puts these codes in the response field; OffsetLocationThread maps each one to a
	 * listener callback, and reports both 101 and 102 as an offset failure.
	 */
	public static final int RESPONSE_SUCCESS = 1;
	public static final int RESPONSE_NETWORKEXCEPTION = 101;
	public static final int RESPONSE_OFFSETEXCEPTION = 102;
	public static final int RESPONSE_ADDRESSEDEXCEPTION = 103;

	int response;
	double longitude;
	double latitude;
	String province;
	String city;
	String county;
	/**
	 * Candidate landmarks; when null or empty, no landmark phrase is produced.
	 */
	List<OffsetLocation> locations;

	public int getResponse() {
		return response;
	}

	public void setResponse(int response) {
		this.response = response;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String toString() {
		// The province is dropped when it is null or equals the city ignoring case, so an area
		// whose province and city fields hold the same name prints that name only once.
		if (province != null && !province.equalsIgnoreCase(city))
			return '\n' + province + city + county + '\n' + describeNearestLandmark();
		else
			return '\n' + city + county + '\n' + describeNearestLandmark();
	}

	private String describeNearestLandmark() {
		String result = "";
		if (locations != null && !locations.isEmpty()) {
			OffsetLocation temp = locations.get(0);
			// Picks the smallest distance after truncation to int, and a later entry must be
			// strictly closer to win. With distances 12.7 and 12.2, both truncate to 12, so the
			// first entry stays.
			if (locations.size() > 1)
				for (OffsetLocation offtemp : locations)
					if (Double.valueOf(offtemp.getDistance()).intValue() < Double
							.valueOf(temp.getDistance()).intValue())
						temp = offtemp;
			String sDirection = temp.getDirection();

			// Invert the direction so it describes the position relative to the landmark
			if (sDirection.contains("东")) {
				sDirection = sDirection.replace("东", "西");
			} else
				sDirection = sDirection.replace("西", "东");
			if (sDirection.contains("南")) {
				sDirection = sDirection.replace("南", "北");
			} else
				sDirection = sDirection.replace("北", "南");
			// The phrase is the landmark name, then the inverted direction, then whole metres, so
			// a distance of 85.9 prints as 85.
			result = temp.getName() + sDirection
					+ Double.valueOf(temp.getDistance()).intValue() + "米";
		}
		return result;
	}

	public List<OffsetLocation> getLocations() {
		return locations;
	}

	public void setLocations(List<OffsetLocation> locations) {
		this.locations = locations;
	}
}
