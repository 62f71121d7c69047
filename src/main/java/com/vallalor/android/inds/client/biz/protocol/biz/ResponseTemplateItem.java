package com.vallalor.android.inds.client.biz.protocol.biz;

import java.util.List;

/**
 * One template row: type 1 text, 2 single choice, 3 multiple choice (with options).
 */
public class ResponseTemplateItem {

	int id;
	String name;
	int type;
	List<ResponseOption> options;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public List<ResponseOption> getOptions() {
		return options;
	}

}
