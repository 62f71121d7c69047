package com.vallalor.android.inds.client.biz.entity;

/**
 * POI 上传结果: statusCode 0 ok with the stored position, 1-4 refusals.
 */
public class Inds_PoiSaveResult {

	int statusCode;
	double lat;
	double lon;

	public int getStatusCode() {
		return statusCode;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

}
