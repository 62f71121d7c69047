/*
 * Pairs a result code with a parsed ResponseCustomer and a json string; no setters exist, so all
 * three are fixed at construction.
 */
package com.vallalor.android.inds.client.biz.protocol.biz.call;

import com.vallalor.android.inds.client.biz.protocol.biz.ResponseCustomer;

public class AnalyseCustomer extends AnalyseBase {

	ResponseCustomer customer;
	String json;

	public AnalyseCustomer(int code, ResponseCustomer customer, String json) {
		super(code);

		this.customer = customer;
		this.json = json;
	}

	public ResponseCustomer getCustomer() {
		return customer;
	}

	public String getJson() {
		return json;
	}

}
