/*
 * Checked exception for database-helper failures. It carries an int status that tells callers
 * which kind of operation failed. Codes 2 to 7 name the operation, and code 1 pairs with the
 * message constant below.
 */
package com.vallalor.android.inds.client.sqlite;

public class SqliteException  extends Exception{
	
	
	public final static int SQLITE_EXCEPTION_QUERY = 2;
	public final static int SQLITE_EXCEPTION_INSERT = 3;
	public final static int SQLITE_EXCEPTION_UPDATE = 4;
	public final static int SQLITE_EXCEPTION_DELETE = 5;
	public final static int SQLITE_EXCEPTION_COUNT = 6;
	public final static int SQLITE_EXCEPTION_TRANSACTION = 7;
	
	
	public final static int SQLITE_EXCEPTION_REQUIREWRITEDATABASETIMEOUT = 1;
	public final static String MESSAGE_EXCEPTION_EQUIREWRITEDATABASETIMEOUT = "正在进行数据同步，请稍候再试";

	

	/**
	 * Leaves the exception message null, so getMessage returns nothing for this form.
	 */
	public SqliteException(int status)
	{
		this.status = status;
	}

	public SqliteException(int status,String msg, Throwable throwable) {
		super(msg, throwable);
		this.status = status;
	}

	public SqliteException(int status,String msg) {
		super(msg);
		this.status = status;
	}

	int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	
	

}
