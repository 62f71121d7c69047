package com.vallalor.android.inds.client.biz.entity;

/**
 * 客户列表项
 */
public class Inds_Customer {

	String ID;
	String NAME;
	String PINYIN;
	String JSON;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String NAME) {
		this.NAME = NAME;
	}

	public String getPINYIN() {
		return PINYIN;
	}

	public void setPINYIN(String PINYIN) {
		this.PINYIN = PINYIN;
	}

	public String getJSON() {
		return JSON;
	}

	public void setJSON(String JSON) {
		this.JSON = JSON;
	}

}
