package com.vallalor.android.inds.client.biz.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One POI as it is uploaded: the title and description travel URL-encoded in UTF-8.
 */
public class Inds_Poi_Up {

	String id;
	String title;
	String describe;
	int layerid;
	double longitude;
	double latitude;
	double altitude;
	int correct;

	public Inds_Poi_Up(Inds_Poi poi) throws UnsupportedEncodingException {
		id = poi.getID();
		title = URLEncoder.encode(poi.getTITLE() == null ? "" : poi.getTITLE(), "UTF-8");
		describe = URLEncoder.encode(poi.getDESCRIBE() == null ? "" : poi.getDESCRIBE(), "UTF-8");
		layerid = poi.getLayerid();
		longitude = poi.getLONGITUDE();
		latitude = poi.getLATITUDE();
		altitude = poi.getALTITUDE();
		correct = poi.getCorrect();
	}

}
