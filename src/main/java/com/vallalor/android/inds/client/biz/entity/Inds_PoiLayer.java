package com.vallalor.android.inds.client.biz.entity;

/**
 * POI 图层
 */
public class Inds_PoiLayer {

	int id;
	String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
