/*
 * Stores and reads snapshots in INDS_USER_RECORD. Each insert adds a new row with a fresh UUID, a
 * numeric DATE and a RECORDS text, and reads return every row whose DATE is at or after a given
 * time. Each row's RECORDS is parsed as JSON into an Inds_UserRecord_dailyReport.
 */
package com.vallalor.android.inds.client.biz.Interface.imp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vallalor.android.inds.client.biz.Interface.UserRecordInterface;
import com.vallalor.android.inds.client.biz.entity.Inds_UserRecord_dailyReport;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.sqlite.IndsDBHelper;
import com.vallalor.android.inds.client.sqlite.IndsDBProvider;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.DataUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

public class UserRecordImp implements UserRecordInterface {
	IndsDBHelper mDbHelper;
	private Context context;
	public UserRecordImp(Context context) {
		this.context=context;
		 mDbHelper = new IndsDBHelper(this.context);
	}

	@Override
	public boolean insertUserRecord(long saveTime, String dailyreports) throws SqliteException{
		// Any exception here is wrapped in a SqliteException with code 2 and the cause attached,
		// so true is returned only after the insert call completes.
		try {
			ContentValues cv = new ContentValues();

			// A new UUID is generated on each call, so two inserts with the same saveTime produce
			// two rows.
			cv.put("ID", DataUtil.getUUID());
			cv.put("DATE", saveTime);

			cv.put("RECORDS", dailyreports);

			Uri uri = IndsDBProvider.GenerateUri("INDS_USER_RECORD", null);
			mDbHelper.InsertOnly(uri, cv);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SqliteException(2, "insertUserRecord failed", e);
		}
	}

	@Override
	public ArrayList<Inds_UserRecord_dailyReport> getRecords(long upTime) throws SqliteException {
		ArrayList<Inds_UserRecord_dailyReport> reports = new ArrayList<Inds_UserRecord_dailyReport>();

		Uri uri = IndsDBProvider.GenerateUri("INDS_USER_RECORD", null);
		Cursor c = null ;
		try {
			// upTime is concatenated into the SQL as a number and the comparison is inclusive; for
			// example, 1000 gives " DATE >= 1000" and matches a row dated 1000.
			String selection = " DATE >= " + upTime;
			c = mDbHelper.query(uri, null, selection, null, null);
			if (c != null && c.moveToFirst()) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					reports.add(GetDailyRecord(c));
					c.moveToNext();
				}
			}
			c.close();
		} catch (SqliteException e) {
			if (c!=null){
				c.close();
			}
			throw e ;
		}
		return reports;
	}
	private Inds_UserRecord_dailyReport GetDailyRecord(Cursor c) {
		Inds_UserRecord_dailyReport report = new Inds_UserRecord_dailyReport();
		// RECORDS must hold JSON for an Inds_UserRecord_dailyReport; the Gson result replaces the
		// empty object created above.
		String jsonMap = c.getString(c.getColumnIndex("RECORDS"));
		Gson g = G.Gson();
		report= g.fromJson(jsonMap, Inds_UserRecord_dailyReport.class);
		return report;
	}

}
