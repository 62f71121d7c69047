/*
 * Holds the single UploadTaskInfoRequest taken from a parsed JSON reply, read and replaced through
 * one getter and setter pair.
 */
package com.vallalor.android.inds.client.biz.protocol.biz.json;

import com.vallalor.android.inds.client.biz.protocol.biz.UploadTaskInfoRequest;

/**
 * 行动轨迹 解析JSON数据
 */
public class Json_DailyRecord {
	UploadTaskInfoRequest result;

	public UploadTaskInfoRequest getResult() {
		return result;
	}

	public void setResult(UploadTaskInfoRequest result) {
		this.result = result;
	}
}
