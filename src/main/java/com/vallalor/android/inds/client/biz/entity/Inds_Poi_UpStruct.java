package com.vallalor.android.inds.client.biz.entity;

import java.util.ArrayList;

/**
 * POI 上传请求
 */
public class Inds_Poi_UpStruct {

	String imsi;
	String appid;
	ArrayList<Inds_Poi_Up> poiList;

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setPoiList(ArrayList<Inds_Poi_Up> poiList) {
		this.poiList = poiList;
	}

}
