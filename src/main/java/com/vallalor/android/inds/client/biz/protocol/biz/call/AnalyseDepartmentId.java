/*
 * Pairs a result code with a string id, both fixed at construction.
 */
package com.vallalor.android.inds.client.biz.protocol.biz.call;

public class AnalyseDepartmentId extends AnalyseBase {

	String id;

	public AnalyseDepartmentId(int code, String id ) {
		super(code);

		this.id = id;
	}

	public String getId() {
		return id;
	}

}
