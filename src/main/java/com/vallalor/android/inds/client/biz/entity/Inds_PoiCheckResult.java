package com.vallalor.android.inds.client.biz.entity;

import java.util.List;

/**
 * 图层查询结果: statusCode 0 ok, 1 unknown number.
 */
public class Inds_PoiCheckResult {

	int statusCode;
	String appid;
	List<Inds_PoiLayer> layers;

	public int getStatusCode() {
		return statusCode;
	}

	public String getAppid() {
		return appid;
	}

	public List<Inds_PoiLayer> getLayers() {
		return layers;
	}

}
