package com.vallalor.android.inds.client.biz.protocol.map;

/**
 * One point of interest as the GIS server's search reply gives it (parsed by Gson).
 */
public class PoiDetail {
	String name;
	String province;
	double lat;
	double lng;

	public String getName() {
		return name;
	}

	public String getProvince() {
		return province;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
