package com.vallalor.android.inds.client.biz.entity;

import java.util.List;

/**
 * Pairs a date string with a list of Inds_UserRecord_report entries; the plain getters and setters
 * store and return references unchanged.
 */
public class Inds_UserRecord_dailyReport {
	String date;
	List<Inds_UserRecord_report> reports;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<Inds_UserRecord_report> getReports() {
		return reports;
	}

	public void setReports(List<Inds_UserRecord_report> reports) {
		this.reports = reports;
	}

}
