/*
 * A record of one location result: the Android Location, its source type code, the 2G network type
 * string, and the cell and Wi-Fi lists seen with it. date is stamped when the object is created.
 * isCorrect starts false and is the only field that can change afterwards.
 */
package com.vallalor.android.location;

import android.location.Location;

import java.util.Date;
import java.util.List;

public class LocationInfo {
	private Location location;
	private int locationType;
	private List<BaseInfo_Cells> cellList;
	private List<WifiInfo> wifiList;
	private String type2G;
	/**
	 * 坐标是否矫正过
	 */
	private boolean isCorrect;
	/**
	 * Set at construction, so it marks when the record was built, not when the fix was taken.
	 */
	private Date date=new Date();
	public LocationInfo(Location location, int locationType,String type2G,
			List<BaseInfo_Cells> cellList, List<WifiInfo> wifiList) {
		super();
		this.location = location;
		this.locationType = locationType;
		this.cellList = cellList;
		this.wifiList = wifiList;
		this.type2G=type2G;
		this.isCorrect=false;
	}
	
	
	public void setIsCorrect(boolean isCorrect) {
		this.isCorrect=isCorrect;
	}
	
	
	public boolean getIsCorrect(){
		return isCorrect;
	}
	
	
	public String getType2G(){
		return type2G;
	}
	
	
	

	public Location getLocation() {
		return location;
	}

	public int getLocationType() {
		return locationType;
	}

	public List<BaseInfo_Cells> getCellList() {
		return cellList;
	}

	public List<WifiInfo> getWifiList() {
		return wifiList;
	}
	
	public Date getDate() {
		return date;
	}

	
	
	
}
