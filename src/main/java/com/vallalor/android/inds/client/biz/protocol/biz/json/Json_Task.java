/*
 * Holds two values taken from a parsed JSON reply: a ResponseTask under content and an
 * UploadTaskInfoRequest under result. Each is set and read on its own, so either may stay null.
 */
package com.vallalor.android.inds.client.biz.protocol.biz.json;

import com.vallalor.android.inds.client.biz.protocol.biz.ResponseTask;
import com.vallalor.android.inds.client.biz.protocol.biz.UploadTaskInfoRequest;

/**
 * 执法任务 解析JSON数据
 */
public class Json_Task {
	ResponseTask content;
	UploadTaskInfoRequest result;

	public ResponseTask getContent() {
		return content;
	}

	public void setContent(ResponseTask content) {
		this.content = content;
	}

	public UploadTaskInfoRequest getResult() {
		return result;
	}

	public void setResult(UploadTaskInfoRequest result) {
		this.result = result;
	}

}
