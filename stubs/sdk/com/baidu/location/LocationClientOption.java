/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): the request
 * options a LocationClient is given. Only the members the app calls.
 */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;
	int priority;
	String coorType;
	String prodName;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Milliseconds between fixes. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}
}
