package com.vallalor.android.inds.client.biz.Interface;

import com.vallalor.android.inds.client.biz.entity.Inds_UserRecord_dailyReport;
import com.vallalor.android.inds.client.sqlite.SqliteException;

import java.util.ArrayList;

/**
 * Stores daily-report JSON with its save time and reads back the records saved since a time.
 */
public interface UserRecordInterface {
	public boolean insertUserRecord(long saveTime, String json) throws SqliteException;
	public ArrayList<Inds_UserRecord_dailyReport> getRecords(long upTime) throws SqliteException;
}
