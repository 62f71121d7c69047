/*
 * Pairs one of the STATUS_ codes with an InputStream, which HttpSenderThreadForStream sets only
 * with STATUS_SUCCUES and passes as null with every other code.
 */
package com.vallalor.android.inds.client.protocol.http;

import java.io.InputStream;

public class HttpStreamResponseStatus {
	public HttpStreamResponseStatus(int code, InputStream result) {
		super();
		this.code = code;
		this.result = result;
	}
	public static final int STATUS_SUCCUES = 0;
	public static final int STATUS_EXCEPTION_PARAMSFORMAT = 1;
	public static final int STATUS_EXCEPTION_PROTOCOL = 2;
	public static final int STATUS_EXCEPTION_RESPONSE = 3;
	public static final int STATUS_EXCEPTION_OTHER = 4;
	
	int code;
	/**
	 * The stream comes from an open HTTP connection and stays readable only until the sender shuts
	 * its client down.
	 */
	InputStream result;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public InputStream getResult() {
		return result;
	}
	public void setResult(InputStream result) {
		this.result = result;
	}
	

}
