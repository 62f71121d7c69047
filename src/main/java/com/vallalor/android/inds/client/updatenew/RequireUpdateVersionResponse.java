/*
 * Read-only view of the version check answer: the fields are package-private with only getters, so
 * nothing outside this package can set them.
 */
package com.vallalor.android.inds.client.updatenew;

/**
 * Answer of the version check: an empty version means no update; size is the APK size in bytes.
 */
public class RequireUpdateVersionResponse {

	String version;
	String desc;
	String time;
	String url;
	long size;

	public String getVersion() {
		return version;
	}

	public String getDesc() {
		return desc;
	}

	public String getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}

	public long getSize() {
		return size;
	}

}
