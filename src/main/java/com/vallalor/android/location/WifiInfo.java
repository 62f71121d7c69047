/*
 * Immutable record of one access point reading.
 */
package com.vallalor.android.location;

/**
 * One access point seen at a fix: BSSID and signal level in dBm. Two are equal when their BSSIDs
 * are.
 */
public class WifiInfo {
	private String bssid;
	private int rssi;
	private int age = 0;

	public WifiInfo(String bssid, int rssi) {
		this.bssid = bssid;
		this.rssi = rssi;
	}

	public String getBssid() {
		return bssid;
	}

	public int getRssi() {
		return rssi;
	}

	public int getAge() {
		return age;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof WifiInfo))
			return false;
		String other = ((WifiInfo) o).bssid;
		// Signal level is ignored, so a HashSet keeps one entry per BSSID even when readings
		// differ, and two null BSSIDs count as equal; hashCode matches this.
		return bssid == null ? other == null : bssid.equals(other);
	}

	@Override
	public int hashCode() {
		return bssid == null ? 0 : bssid.hashCode();
	}
}
