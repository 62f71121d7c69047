/*
 * Holds a list of Inds_Feedback entries together with an integer response code; the setters store
 * the given references and the getters return them unchanged.
 */
package com.vallalor.android.inds.client.biz.entity;

import java.util.ArrayList;

/**
 * 接口反馈记录 
 */

public class Inds_Feedback_fetch_back {
	ArrayList<Inds_Feedback> replied;//接口反馈记录明细

	int responseCode;//返回码
	public ArrayList<Inds_Feedback> getReplied() {
		return replied;
	}

	public void setReplied(ArrayList<Inds_Feedback> replied) {
		this.replied = replied;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
}
