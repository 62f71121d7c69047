package com.vallalor.android.inds.client.biz.protocol.biz.call;

public class AnalyseTime extends AnalyseBase {

	String time;

	public AnalyseTime(int code, String time) {
		super(code);

		this.time = time;
	}

	public String getTime() {
		return time;
	}

}
