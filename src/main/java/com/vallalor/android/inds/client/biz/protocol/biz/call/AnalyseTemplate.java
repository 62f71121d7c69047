/*
 * Pairs a result code with a parsed ResponseTemplate and a json string; the template is fixed at
 * construction, while setJson lets the json be replaced later.
 */
package com.vallalor.android.inds.client.biz.protocol.biz.call;

import com.vallalor.android.inds.client.biz.protocol.biz.ResponseTemplate;

public class AnalyseTemplate extends AnalyseBase {

	ResponseTemplate template;
	String json;


	public AnalyseTemplate(int code,ResponseTemplate temp,String json) {
		super(code);

		this.template = temp;
		this.json = json;
	}

	public ResponseTemplate getTemplate() {
		return template;
	}

	public String getJson() {
		return json;
	}
	
	public void setJson(String json) {
		this.json = json;
	}

}
