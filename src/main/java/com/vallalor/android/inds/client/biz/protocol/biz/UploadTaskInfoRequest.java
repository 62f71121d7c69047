/*
 * Carries one upload record, either a submitted task or a daily track entry as chosen by sendType.
 * It holds a status, recorded coordinates and end time, a free-text result and description, a
 * template id, item contents and pictures. It also holds a second pair of converted coordinates
 * with its own text field, plus a flag. All members are plain data with getters and setters and no
 * checks.
 */
package com.vallalor.android.inds.client.biz.protocol.biz;

import java.util.Date;
import java.util.List;

public class UploadTaskInfoRequest {
	/**
	 * sendType starts at 0, which is neither of these values, so it has to be set explicitly.
	 */
	public static final int SENDTYPE_TASK=1;
	public static final int SENDTYPE_DAILYRECORD=2;
	/**
	 * These are declared as Integer, but the int field status takes them through auto-unboxing.
	 * The values jump from 1 to 7, so the status numbers are not consecutive.
	 */
	public static final Integer STATUS_CREATE=0;
	public static final Integer STATUS_SAVE=1;
	public static final Integer STATUS_SEND=7;
	public static final Integer STATUS_DELAY=8;
	public static final Integer STATUS_SUCCESS=9;
	
	String id;//待上传任务
	/**
	 * A new record starts as STATUS_SUCCESS (9), not STATUS_CREATE (0), unless a caller sets
	 * status.
	 */
	int status=STATUS_SUCCESS;
	String name;
	/**
	 * The r-prefixed coordinates are separate from tranLongitude and tranLatitude below; setting
	 * one pair never changes the other.
	 */
	double rlongitude;
	double rlatitude;
	/**
	 * The Date is held by reference, and the getter and setter pass the same object, so changing
	 * it afterwards changes this record.
	 */
	Date rendTime;
	String result;
	int sendType;//1 表明是任务提交 2是日常轨迹
	String descr;
	String templateId;
	List<UploadItemContent> contents;
	List<UploadTaskPic> pics;
	private String locationTrans;
	private double tranLongitude;
	private double tranLatitude;
	/**
	 * Defaults to false. The accessors are named isOffsetted and setOffsetted, while the field
	 * keeps the name isOffsetted.
	 */
	boolean isOffsetted;
	
	public String getLocationTrans() {
		return locationTrans;
	}
	public void setLocationTrans(String locationTrans) {
		this.locationTrans = locationTrans;
	}
	public double getTranLongitude() {
		return tranLongitude;
	}
	public void setTranLongitude(double tranLongitude) {
		this.tranLongitude = tranLongitude;
	}
	public double getTranLatitude() {
		return tranLatitude;
	}
	public void setTranLatitude(double tranLatitude) {
		this.tranLatitude = tranLatitude;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public double getRlatitude() {
		return rlatitude;
	}
	public void setRlatitude(double rlatitude) {
		this.rlatitude = rlatitude;
	}
	public double getRlongitude() {
		return rlongitude;
	}
	public void setRlongitude(double rlongitude) {
		this.rlongitude = rlongitude;
	}
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public Date getRendTime() {
		return rendTime;
	}
	public void setRendTime(Date rendTime) {
		this.rendTime = rendTime;
	}
	public int getSendType() {
		return sendType;
	}
	public void setSendType(int sendType) {
		this.sendType = sendType;
	}
	public String getTemplateId() {
		return templateId;
	}
	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
	/**
	 * Lists are stored and returned as given, with no copy, and are null until set.
	 */
	public List<UploadItemContent> getContents() {
		return contents;
	}
	public void setContents(List<UploadItemContent> contents) {
		this.contents = contents;
	}
	public List<UploadTaskPic> getPics() {
		return pics;
	}
	public void setPics(List<UploadTaskPic> pics) {
		this.pics = pics;
	}
	public String getDescr() {
		return descr;
	}
	public void setDescr(String descr) {
		this.descr = descr;
	}
	public boolean isOffsetted() {
		return isOffsetted;
	}
	public void setOffsetted(boolean isOffsetted) {
		this.isOffsetted = isOffsetted;
	}
	
}
