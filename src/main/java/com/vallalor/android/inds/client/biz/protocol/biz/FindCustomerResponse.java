/*
 * Holds the customer list of a find-customer reply; the list is null until set, since nothing here
 * creates it.
 */
package com.vallalor.android.inds.client.biz.protocol.biz;

import java.util.ArrayList;

public class FindCustomerResponse {
	ArrayList<ResponseCustomer> customers;

	public ArrayList<ResponseCustomer> getCustomers() {
		return customers;
	}

	public void setCustomers(ArrayList<ResponseCustomer> customers) {
		this.customers = customers;
	}
	
}
