/*
 * Static helpers that convert WGS-84 coordinates to Baidu map coordinates through
 * CoordinateConvert. They also read the current cell id and signal strength from the shared
 * BaseInfo_Cells and BaseInfo_Dbm instances.
 */
package com.vallalor.android.location;

import android.os.Bundle;

import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;

import java.util.List;

public class LocationUtils {
	/**
	 * 坐标格式转换，转换外部坐标为平台坐标格式
	 * 
	 * @param lat
	 *            外部坐标的。纬度
	 * @param lng
	 *            外部坐标的。经度
	 */
	public static GeoPoint correctCoordinate2Geo(double lat, double lng) {
		// 转换外部坐标到百度坐标格式
		Bundle reBundle = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(
				(int) (lat * 1E6), (int) (lng * 1E6)));
		// Before conversion, the inputs are scaled to integer microdegrees for GeoPoint, so 39.9
		// becomes 39900000.
		return CoordinateConvert.bundleDecode(reBundle);
	}
	
	/**
	 * 坐标格式转换，转换外部坐标为平台坐标格式
	 * 
	 * @param lat
	 *            外部坐标的。纬度
	 * @param lng
	 *            外部坐标的。经度
	 */
	public static double[] correctCoordinate2Point(double lat, double lng) {
		// 转换外部坐标到百度坐标格式
		double[] point=new double[]{
				correctCoordinate2Geo(lat,lng).getLatitudeE6() / 1E6,
				correctCoordinate2Geo(lat,lng).getLongitudeE6() / 1E6
		};
		// Holds {latitude, longitude} in degrees, each element from its own conversion call;
		// 39908000 microdegrees becomes 39.908.
		return point;
	}
	
	public static int getCellId(){
	  List<BaseInfo_Cells> cellList =BaseInfo_Cells.getCellInfo().getCellsList();
	  int cid=0;
	  // getCellsList always returns a list whose first element is the shared cell, so this reads
	  // that cell's id, which is 0 before any cell change.
	  if(cellList!=null){
		  BaseInfo_Cells cell=cellList.get(0);
		  cid=cell.getCid();
	  }
	  return cid;
	}
	public static int getSignalStrengths(){
	   
		return BaseInfo_Dbm.getDBM().getValue();
	}
	
}
