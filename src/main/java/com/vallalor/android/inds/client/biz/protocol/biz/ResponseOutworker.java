package com.vallalor.android.inds.client.biz.protocol.biz;

/**
 * A colleague as the server sends it (status 1 live, 2 deleted).
 */
public class ResponseOutworker {

	String id;
	String name;
	String enterpriseId;
	String number;
	String email;
	int status;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getEnterpriseId() {
		return enterpriseId;
	}

	public String getNumber() {
		return number;
	}

	public String getEmail() {
		return email;
	}

	public int getStatus() {
		return status;
	}

}
