/*
 * Plain holder for a point of interest: string id, title, description and layer text, a longitude,
 * latitude and altitude as doubles, int layerid, correct and UPED values, and a creation time as a
 * double. It has only getters and setters, with no validation.
 */
package com.vallalor.android.inds.client.biz.entity;

/**
 * POI表
 */

public class Inds_Poi {

	private String ID;
	
	private String TITLE;
	
	private String DESCRIBE;
	
	private String LAYERS;
	
	private double LONGITUDE;
	
	private double LATITUDE;
	
	private double ALTITUDE;
	
	/**
	 * UPED is set to 0 explicitly, but the other numeric fields also default to 0 under Java
	 * rules, and the strings default to null.
	 */
	private int UPED=0; 
	
	private int layerid;
	
	private int correct;
	
	/**
	 * The creation time is held as a double rather than as a formatted string.
	 */
	private double CREATETIME;

	public double getCREATETIME() {
		return CREATETIME;
	}

	public void setCREATETIME(double cREATETIME) {
		CREATETIME = cREATETIME;
	}

	public int getCorrect() {
		return correct;
	}

	public void setCorrect(int correct) {
		this.correct = correct;
	}

	public int getLayerid() {
		return layerid;
	}

	public void setLayerid(int layerid) {
		this.layerid = layerid;
	}



	public double getALTITUDE() {
		return ALTITUDE;
	}

	public void setALTITUDE(double aLTITUDE) {
		ALTITUDE = aLTITUDE;
	}

	public int getUPED() {
		return UPED;
	}

	public void setUPED(int uPED) {
		UPED = uPED;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}

	public String getDESCRIBE() {
		return DESCRIBE;
	}

	public void setDESCRIBE(String dESCRIBE) {
		DESCRIBE = dESCRIBE;
	}

	public String getLAYERS() {
		return LAYERS;
	}

	public void setLAYERS(String lAYERS) {
		LAYERS = lAYERS;
	}

	public double getLONGITUDE() {
		return LONGITUDE;
	}

	public void setLONGITUDE(double lONGITUDE) {
		LONGITUDE = lONGITUDE;
	}

	public double getLATITUDE() {
		return LATITUDE;
	}

	public void setLATITUDE(double lATITUDE) {
		LATITUDE = lATITUDE;
	}

}
