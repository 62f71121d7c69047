/*
 * Holds one cell's readings: network type, MCC, MNC, cell id, LAC, signal and CDMA coordinates.
 * Alongside these it keeps a process-wide current instance behind synchronized getCellInfo and
 * setCellInfo. On each cell change the phone-state listener builds a fresh instance and installs
 * it with setCellInfo. Readers take getCellInfo and call getCellsList, which yields the serving
 * cell followed by its GSM neighbours.
 */
package com.vallalor.android.location;

import android.telephony.NeighboringCellInfo;

import java.util.ArrayList;
import java.util.List;

public class BaseInfo_Cells {
	private String type; //只用于数据存取，"gsm" 或 "cdma"
	private int mobile_country_code;
	private int mobile_network_code;
	/**
	 * No setter exists, so every instance reports age 0.
	 */
	private int age=0;
	private int signal_strength;//dbm
	private int cell_id;
	private int location_area_code;
	private int cell_latitude;
	private int cell_longitude;
	/**
	 * No setter exists, so every instance reports 7777.
	 */
	private int timing_advance=7777;
	public int getCid() {
		return cell_id;
	}

	public void setCid(int cid) {
		this.cell_id = cid;
	}

	public int getLac() {
		return location_area_code;
	}

	public void setLac(int lac) {
		this.location_area_code = lac;
	}

	public int getMcc() {
		return mobile_country_code;
	}


	public int getMnc() {
		return mobile_network_code;
	}

	public void setMnc(int mnc) {
		this.mobile_network_code = mnc;
	}

	public int getAge() {
		return age;
	}

	public int getSignal_strength() {
		return signal_strength;
	}

	public void setSignal_strength(int signal_strength) {
		this.signal_strength = signal_strength;
	}

	public void setMcc(int mcc) {
		this.mobile_country_code = mcc;
	}

	public int getTiming_advance() {
		return timing_advance;
	}



	public void setType(String type){
		this.type=type;
	}

	public String getType(){
		return this.type;
	}
	
	public int getLng() {
		return cell_longitude;
	}

	public void setLng(int lng) {
		this.cell_longitude = lng;
	}

	public int getLat() {
		return cell_latitude;
	}

	public void setLat(int lat) {
		this.cell_latitude = lat;
	}

	private List<NeighboringCellInfo> gsmCellList;

	public void setGsmCellList(List<NeighboringCellInfo> gsmCellList) {
		this.gsmCellList = gsmCellList;
	}

	public List<NeighboringCellInfo> getGsmCellList() {
		return gsmCellList;
	}

	private static BaseInfo_Cells mCellInfo;

	/**
	 * Lazily creates an empty instance, so callers always get a non-null object even before any
	 * cell change.
	 */
	public static synchronized BaseInfo_Cells getCellInfo() {
		if (mCellInfo == null) mCellInfo = new BaseInfo_Cells();
		return mCellInfo;
	}

	public static synchronized void setCellInfo(BaseInfo_Cells cs) {
		// A null argument is ignored, keeping the last stored reading.
		if (cs != null){
			mCellInfo = cs;
		}
	}

	/**
	 * The list always starts with this cell. For type gsm, neighbours come from the shared
	 * instance's list, not this object's own list. Each neighbour copies this cell's MCC and MNC
	 * and keeps latitude and longitude at 0.
	 */
	public List<BaseInfo_Cells> getCellsList(){
		List<BaseInfo_Cells> cellList=new ArrayList<BaseInfo_Cells>();
		cellList.add(this);
		if(LocationStatus.NETWORK_GSM.equals(type)){
			List<NeighboringCellInfo> neiborlist=BaseInfo_Cells.getCellInfo().getGsmCellList();
			if(neiborlist!=null){
				for(NeighboringCellInfo neiborCell:neiborlist){
					BaseInfo_Cells cell=new BaseInfo_Cells();
					cell.setCid(neiborCell.getCid());
					cell.setLac(neiborCell.getLac());
					cell.setSignal_strength(getGsmDbm(neiborCell.getRssi()));
					cell.setMcc(this.getMcc());
					cell.setMnc(this.getMnc());
					cellList.add(cell);
				}
				return cellList;
			}
		}
		return cellList;
	}
	
	/**
	 * Converts a GSM ASU reading to dBm: asu 20 gives 20*2-113 = -73.
	 */
	private int getGsmDbm(int asu){
		return (asu * 2) - 113;
	}
	

}
