package com.vallalor.android.inds.client.biz.Interface;

import com.vallalor.android.inds.client.biz.entity.Inds_Customer;
import com.vallalor.android.inds.client.sqlite.SqliteException;

import java.util.List;

/**
 * Reads customers from local storage; failures surface as SqliteException.
 */
public interface CustomerInterface {
	/**
	 * 得到所有客户
	 * @return
	 * @throws SqliteException
	 */
	public List<Inds_Customer> getCustomers(String entId,String deptId) throws SqliteException;
}
