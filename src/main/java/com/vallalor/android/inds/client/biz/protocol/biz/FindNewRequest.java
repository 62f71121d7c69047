package com.vallalor.android.inds.client.biz.protocol.biz;

/**
 * Asks for the records changed since timestamp, for the user of this imsi.
 */
public class FindNewRequest {

	String timestamp;
	String imsi;

	public FindNewRequest(String timestamp, String imsi) {
		this.timestamp = timestamp;
		this.imsi = imsi;
	}

}
