package com.vallalor.android.inds.client.biz.protocol.biz;

/**
 * A customer as the server sends it (status 1 live, 2 deleted).
 */
public class ResponseCustomer {

	String id;
	String name;
	String departmentId;
	String enterpriseId;
	String contactPerson;
	String telephone;
	String email;
	String address;
	int status;
	double latitude;
	double longitude;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public String getEnterpriseId() {
		return enterpriseId;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getEmail() {
		return email;
	}

	public String getAddress() {
		return address;
	}

	public int getStatus() {
		return status;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

}
