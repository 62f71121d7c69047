package com.vallalor.android.inds.client.biz.entity;

/**
 * One usage counter: id names the item, times how often it was used.
 */
public class Inds_UserRecord_report {

	String id;
	int times;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

}
