package com.vallalor.android.inds.client.biz.Interface;

import com.vallalor.android.inds.client.biz.entity.Inds_UserRecord_dailyReport;
import com.vallalor.android.inds.client.sqlite.SqliteException;

import java.util.ArrayList;

/**
 * Stores daily-report JSON per user ID and reads it back as records.
 */
public interface UserRecordInterface {
	public boolean insertUserRecord(long userId, String json) throws SqliteException;
	public ArrayList<Inds_UserRecord_dailyReport> getRecords(long userid) throws SqliteException;
}
