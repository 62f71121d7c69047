/*
 * Pairs a result code with a parsed ResponseOutworker and a json string; only the constructor sets
 * them, and the getters read them.
 */
package com.vallalor.android.inds.client.biz.protocol.biz.call;

import com.vallalor.android.inds.client.biz.protocol.biz.ResponseOutworker;

public class AnalyseOutworker extends AnalyseBase {

	ResponseOutworker outworker;
	String json;

	public AnalyseOutworker(int code, ResponseOutworker outworker, String json) {
		super(code);

		this.outworker = outworker;
		this.json = json;
	}

	public ResponseOutworker getOutworker() {
		return outworker;
	}

	public String getJson() {
		return json;
	}

}
