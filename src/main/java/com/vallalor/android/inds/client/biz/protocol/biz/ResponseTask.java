package com.vallalor.android.inds.client.biz.protocol.biz;

/**
 * A task as the server sends it (status 1 live, 2 deleted).
 */
public class ResponseTask {

	String id;
	String name;
	String descr;
	String createrName;
	String addTime;
	String startTime;
	String endTime;
	String templateId;
	int status;
	int sendType;
	int locationFlag;
	double latitude;
	double longitude;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescr() {
		return descr;
	}

	public String getCreaterName() {
		return createrName;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getTemplateId() {
		return templateId;
	}

	public int getStatus() {
		return status;
	}

	public int getSendType() {
		return sendType;
	}

	public int getLocationFlag() {
		return locationFlag;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

}
