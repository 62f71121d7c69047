package com.vallalor.android.inds.client.biz.entity;

import java.util.ArrayList;

/**
 * Groups a list of Inds_UserRecord_dailyReport entries under an imsi string; the setters keep the
 * given references and the getters return them as they are.
 */
public class Inds_UserRecord {
	String imsi;
	ArrayList<Inds_UserRecord_dailyReport> record;

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public ArrayList<Inds_UserRecord_dailyReport> getRecord() {
		return record;
	}

	public void setRecord(ArrayList<Inds_UserRecord_dailyReport> record) {
		this.record = record;
	}

}
