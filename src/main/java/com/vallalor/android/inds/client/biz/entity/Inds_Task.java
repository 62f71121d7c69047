/*
 * Holds one task's text, timing, type, status, read and importance flags, template and completion
 * fields, and plugs into the app's sorter through SortItem. getSortValue hands the task itself to
 * IsLessThan. That method ranks tasks first by ISIMPORTANT and then by the CREATE_TIME string.
 */
package com.vallalor.android.inds.client.biz.entity;

import android.util.Log;

import com.vallalor.android.inds.client.common.sort.SortItem;

/**
 * 任务
 */
public class Inds_Task implements SortItem<Inds_Task> {
	private String ID;//任务ID

	private String DESCR;//任务描述

	private String CREATE_TIME;//任务创建时间

	private String EFFECTIVE_TIME;//任务有效时间

	private String DEADLINE;//任务截止时间

	private String FINISH_TIME;//任务完成时间

	private int TYPE;//任务类型

	private int STATUS;//任务状态  

	private String CUSTOMER_ID;

	private int HASREAD;//任务是否已读

	/**
	 * IsLessThan compares this numerically, and a larger value ranks a task ahead.
	 */
	private int ISIMPORTANT;//任务是否重要

	private String TEMPLATE_ID;//任务模板id

	private String JSON;// 表单完成方式

	private int HASFINISHED;// 用户完成情况

	private String NAME;//任务名字

	private String REMARK;//remark

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getDESCR() {
		return DESCR;
	}

	public void setDESCR(String dESCR) {
		DESCR = dESCR;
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

	public String getDEADLINE() {
		return DEADLINE;
	}

	public void setDEADLINE(String dEADLINE) {
		DEADLINE = dEADLINE;
	}

	public String getFINISH_TIME() {
		return FINISH_TIME;
	}

	public void setFINISH_TIME(String fINISH_TIME) {
		FINISH_TIME = fINISH_TIME;
	}

	public int getTYPE() {
		return TYPE;
	}

	public void setTYPE(int tYPE) {
		TYPE = tYPE;
	}

	public int getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(int sTATUS) {
		STATUS = sTATUS;
	}

	public String getCUSTOMER_ID() {
		return CUSTOMER_ID;
	}

	public void setCUSTOMER_ID(String cUSTOMER_ID) {
		CUSTOMER_ID = cUSTOMER_ID;
	}

	public int getHASREAD() {
		return HASREAD;
	}

	public void setHASREAD(int hASREAD) {
		HASREAD = hASREAD;
	}

	public int getISIMPORTANT() {
		return ISIMPORTANT;
	}

	public void setISIMPORTANT(int iSIMPORTANT) {
		ISIMPORTANT = iSIMPORTANT;
	}

	public String getTEMPLATE_ID() {
		return TEMPLATE_ID;
	}

	public void setTEMPLATE_ID(String tEMPLATE_ID) {
		TEMPLATE_ID = tEMPLATE_ID;
	}

	public String getJSON() {
		return JSON;
	}

	public void setJSON(String jSON) {
		JSON = jSON;
	}

	public int getHASFINISHED() {
		return HASFINISHED;
	}

	public void setHASFINISHED(int hASFINISHED) {
		HASFINISHED = hASFINISHED;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String nAME) {
		NAME = nAME;
	}

	public String getREMARK() {
		return REMARK;
	}

	public void setREMARK(String REMARK) {
		this.REMARK = REMARK;
	}

	@Override
	public Inds_Task getSortValue() {
		return this;
	}

	/**
	 * Returns true when A should come before B. Each call logs both creation times at error level.
	 */
	@Override
	public boolean IsLessThan(Inds_Task sortValueA, Inds_Task sortValueB) {
		Log.e("error",
				sortValueA.getCREATE_TIME() + ":"
						+ sortValueB.getCREATE_TIME());
		// A higher ISIMPORTANT decides at once: A=1 and B=0 gives true here, while A=0 and B=1
		// gives false at the next check.
		if (sortValueA.getISIMPORTANT() > sortValueB.getISIMPORTANT()) {
			Log.e("error", "important");// 紧急的排到前面
			return true;
		}

		if (sortValueA.getISIMPORTANT() < sortValueB.getISIMPORTANT()) {
			return false;
		}

		// With equal importance, the CREATE_TIME strings are compared lexicographically. Both must
		// be non-null, and the order follows time only if both use one fixed-width format. A
		// string that sorts later returns true, and equal strings return false, so ties never
		// count as less.
		if (sortValueA.getCREATE_TIME().compareTo(
				sortValueB.getCREATE_TIME()) > 0) {
			Log.e("error", "creattime");
			return true;
		} else {
			return false;
		}
	
	}
}
