package com.vallalor.android.inds.client.biz.entity;

/**
 * 反馈提交返回
 */
public class Inds_Feedback_commit_back {

	int responseCode;
	String id;
	long subTime;

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getSubTime() {
		return subTime;
	}

	public void setSubTime(long subTime) {
		this.subTime = subTime;
	}

}
