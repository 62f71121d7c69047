package com.vallalor.android.inds.client.biz.protocol.biz;

/**
 * One choice of a template row: index is the value stored as the answer.
 */
public class ResponseOption {

	int index;
	String content;

	public int getIndex() {
		return index;
	}

	public String getContent() {
		return content;
	}

}
