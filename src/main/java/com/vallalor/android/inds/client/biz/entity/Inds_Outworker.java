package com.vallalor.android.inds.client.biz.entity;

/**
 * 同事列表项
 */
public class Inds_Outworker {

	String ID;
	String NAME;
	String PINYIN;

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

}
