/*
 * Pairs a result code with a parsed ResponseTask and a json string; both are set once, in the
 * constructor.
 */
package com.vallalor.android.inds.client.biz.protocol.biz.call;

import com.vallalor.android.inds.client.biz.protocol.biz.ResponseTask;

public class AnalyseTask extends AnalyseBase {

	ResponseTask task;
	String json;

	public AnalyseTask(int code,ResponseTask task,String json) {
		super(code);

		this.task = task;
		this.json = json;
	}

	public ResponseTask getTask() {
		return task;
	}

	public String getJson() {
		return json;
	}

}
