/*
 * Shared mutable holder for one integer. Every access is synchronized, so a value written on one
 * thread is seen by readers on others, and it reads 0 until first set.
 */
package com.vallalor.android.location;

/**
 * Last signal strength (dBm) reported by the phone. A single shared instance is kept through
 * getDBM.
 */
public class BaseInfo_Dbm {
	private int value;

	private static BaseInfo_Dbm mDbm;

	public static synchronized BaseInfo_Dbm getDBM() {
		if (mDbm == null) mDbm = new BaseInfo_Dbm();
		return mDbm;
	}

	public synchronized void setValue(int value) {
		this.value = value;
	}

	public synchronized int getValue() {
		return value;
	}
}
