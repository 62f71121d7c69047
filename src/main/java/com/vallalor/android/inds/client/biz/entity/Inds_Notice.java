/*
 * Holds one notice's text, timing, creator names and read/favourite flags, and lets it pass
 * between Android components as a Parcelable. writeToParcel flattens seven strings and then two
 * ints. CREATOR builds a new instance and reads those values back through the setters in that same
 * order.
 */
package com.vallalor.android.inds.client.biz.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 公告
 */
public class Inds_Notice implements Parcelable {
	private String ID;//公告ID

	private String TITLE;//公告title

	private String CONTENT;//公告内容

	private String CREATE_TIME;//公告创建时间

	private String EFFECTIVE_TIME;//公告有效时间

	private String ENTERPRISENAME;//创建公告的机构名字

	private String CREATERNAME;//创建公告的用户名

	/**
	 * READ and FAVOURITE are boxed Integers, so they stay null until set, and writeToParcel
	 * unboxes both; they must be set before a notice is parcelled.
	 */
	private Integer READ;//是否已读

	private Integer FAVOURITE;//是否收藏

	private int STATUS;

	public Integer getREAD() {
		return READ;
	}

	public void setREAD(Integer rEAD) {
		READ = rEAD;
	}

	public Integer getFAVOURITE() {
		return FAVOURITE;
	}

	public void setFAVOURITE(Integer fAVOURITE) {
		FAVOURITE = fAVOURITE;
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

	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}

	public String getCREATE_TIME() {
		return CREATE_TIME;
	}

	public void setCREATE_TIME(String cREATE_TIME) {
		CREATE_TIME = cREATE_TIME;
	}

	public String getEFFECTIVE_TIME() {
		return EFFECTIVE_TIME;
	}

	public void setEFFECTIVE_TIME(String eFFECTIVE_TIME) {
		EFFECTIVE_TIME = eFFECTIVE_TIME;
	}

	public String getENTERPRISENAME() {
		return ENTERPRISENAME;
	}

	public void setENTERPRISENAME(String eNTERPRISENAME) {
		ENTERPRISENAME = eNTERPRISENAME;
	}

	public String getCREATERNAME() {
		return CREATERNAME;
	}

	public void setCREATERNAME(String cREATERNAME) {
		CREATERNAME = cREATERNAME;
	}

	public int getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(int sTATUS) {
		STATUS = sTATUS;
	}

	/**
	 * Returns 0 because the parcel carries only strings and ints and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The write order is the wire format, because createFromParcel reads by position. Adding,
		// removing or reordering a value here needs the same change there, or every later value
		// lands in the wrong field.
		dest.writeString(ID);
		dest.writeString(TITLE);
		dest.writeString(CONTENT);
		dest.writeString(CREATE_TIME);
		dest.writeString(EFFECTIVE_TIME);
		dest.writeString(ENTERPRISENAME);
		dest.writeString(CREATERNAME);
		dest.writeInt(READ);
		dest.writeInt(FAVOURITE);
	}

	/**
	 * Android finds this static field by name when it unmarshals an Inds_Notice from a Parcel.
	 */
	public static final Parcelable.Creator<Inds_Notice> CREATOR = new Parcelable.Creator<Inds_Notice>() {
		@Override
		public Inds_Notice createFromParcel(Parcel source) {
			Inds_Notice notice = new Inds_Notice();
			notice.setID(source.readString());
			notice.setTITLE(source.readString());
			notice.setCONTENT(source.readString());
			notice.setCREATE_TIME(source.readString());
			notice.setEFFECTIVE_TIME(source.readString());
			notice.setENTERPRISENAME(source.readString());
			notice.setCREATERNAME(source.readString());
			// readInt yields a primitive int, which is autoboxed for the Integer setters.
			notice.setREAD(source.readInt());
			notice.setFAVOURITE(source.readInt());
			return notice;
		}

		@Override
		public Inds_Notice[] newArray(int size) {
			return new Inds_Notice[size];
		}
	};

}
