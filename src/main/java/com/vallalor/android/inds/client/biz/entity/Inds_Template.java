package com.vallalor.android.inds.client.biz.entity;

/**
 * 模板列表项
 */
public class Inds_Template {

	String ID;
	String NAME;
	String CREATE_TIME;
	String STATUS;

	/**
	 * STATUS of a live template (the server sends 2 for deleted ones).
	 */
	public static final int STATUS_CREATE = 1;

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

	public void setCREATE_TIME(String CREATE_TIME) {
		this.CREATE_TIME = CREATE_TIME;
	}

	public void setSTATUS(String STATUS) {
		this.STATUS = STATUS;
	}

}
