/*
 * Carries the result of a find-new request: a response code, lists of tasks, templates, notices
 * and outworkers, and a time string. Nothing here initializes the lists, so each one is null until
 * set and callers must check before iterating.
 */
package com.vallalor.android.inds.client.biz.protocol.biz;

import java.util.ArrayList;

public class FindNewResponse {
	/**
	 * Only these four codes are named here. An unset responseCode is 0, which equals none of them.
	 */
	public static final int RESPONSE_SUCCESS=1;
	public static final int RESPONSE_ILLGALUSER=101;//非法用户
	public static final int RESPONSE_DATA_FORMAT=103;//数据格式不正确
	public static final int RESPONSE_SERVER_FAULT=105;//服务器故障了
	int responseCode;
	ArrayList<ResponseTask> tasks;
	ArrayList<ResponseTemplate> templates;
	ArrayList<ResponseNotice> notices;
	ArrayList<ResponseOutworker> outworkers;
	String time;
	public ArrayList<ResponseTask> getTasks() {
		return tasks;
	}
	public void setTasks(ArrayList<ResponseTask> tasks) {
		this.tasks = tasks;
	}
	public ArrayList<ResponseTemplate> getTemplates() {
		return templates;
	}
	public void setTemplates(ArrayList<ResponseTemplate> templates) {
		this.templates = templates;
	}
	public ArrayList<ResponseNotice> getNotices() {
		return notices;
	}
	public void setNotices(ArrayList<ResponseNotice> notices) {
		this.notices = notices;
	}
	
	public ArrayList<ResponseOutworker> getOutworkers() {
		return outworkers;
	}
	public void setOutworkers(ArrayList<ResponseOutworker> outworkers) {
		this.outworkers = outworkers;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getResponseCode() {
		return responseCode;
	}
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

}
