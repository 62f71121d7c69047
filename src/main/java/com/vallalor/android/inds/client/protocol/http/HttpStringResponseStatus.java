/*
 * Mutable pair of a status code and a response string, passed back from string requests; the
 * setters let the producer fill or change both after construction.
 */
package com.vallalor.android.inds.client.protocol.http;

/**
 * Result of a string request: code is one of the STATUS_ constants (5 is the 60 s guard of
 * HttpFileSenderTask), result holds the body read with STATUS_SUCCUES.
 */
public class HttpStringResponseStatus {
	public static final int STATUS_SUCCUES = 0;
	public static final int STATUS_EXCEPTION_PARAMSFORMAT = 1;
	public static final int STATUS_EXCEPTION_PROTOCOL = 2;
	public static final int STATUS_EXCEPTION_RESPONSE = 3;
	public static final int STATUS_EXCEPTION_OTHER = 4;
	String result;
	/**
	 * A plain int, so values outside the named constants, such as 5, are accepted.
	 */
	int code;

	public HttpStringResponseStatus(int code, String result) {
		this.code = code;
		this.result = result;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
