/*
 * Keeps per-title usage counts in the default SharedPreferences under keys prefixed
 * "inds|record|", rolls them into a dated daily report in the local database, and builds the JSON
 * payload for upload. addRecord increments the counters. saveDailyRecord snapshots them, writes
 * the report and then deletes only the keys it read. getUpRecord gathers the stored records
 * selected by "lastuptime". UploadRecordService reads the two timestamps "lastsavetime" and
 * "lastuptime" to decide when to save and upload, and HttpSenderUserRecords advances the upload
 * time after a confirmed send.
 */
package com.vallalor.android.inds.client.biz.application.background.uploadRecord;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.vallalor.android.inds.client.biz.Interface.UserRecordInterface;
import com.vallalor.android.inds.client.biz.Interface.imp.UserRecordImp;
import com.vallalor.android.inds.client.biz.entity.Inds_UserRecord;
import com.vallalor.android.inds.client.biz.entity.Inds_UserRecord_dailyReport;
import com.vallalor.android.inds.client.biz.entity.Inds_UserRecord_report;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.vallalor.android.inds.client.util.DateUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecordOperation {
	
	/**
	 * 保存日消息
	 */
	public static boolean saveDailyRecord(Context context) {
        Map<String, ?> map = PreferenceManager.getDefaultSharedPreferences(context).getAll();
 		List<Inds_UserRecord_report> reports = new ArrayList<Inds_UserRecord_report>();
		HashSet<String> keysets = new HashSet<String>();
        for (String key : map.keySet()) {
            // Only counter keys are collected, and the prefix is stripped to give the report id,
            // e.g. "inds|record|Home" with value 3 becomes id "Home", times 3.
            if (key.startsWith("inds|record|")) {
            	Inds_UserRecord_report temp = new Inds_UserRecord_report();
            	temp.setId(key.substring("inds|record|".length()));
            	// addRecord writes these values with putInt, so they unbox as Integer.
            	temp.setTimes(  (Integer)map.get(key));
            	reports.add(temp);
            	keysets.add(key);
            }
        }
        
        long lastSaveTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("lastsavetime", 0);
        // On the very first run (no save time yet) or with no counters, nothing is stored; the
        // save time is only set, so the next period is measured from now.
        if (lastSaveTime == 0||reports.size()==0) {
        	RecordOperation.updateSaveTime(context);
        }else{
        	Inds_UserRecord_dailyReport dailyReport = new Inds_UserRecord_dailyReport();
        	// The report is dated by the previous save time, the day the counts began
        	// accumulating, not the day it is written.
        	dailyReport.setDate(DateUtil.Date2String(new Date(lastSaveTime), "yyyy-MM-dd"));
        	dailyReport.setReports(reports);
	        try {
				UserRecordInterface useImp = new UserRecordImp(context);
				Gson g = G.Gson();
				if(useImp.insertUserRecord(new Date().getTime(), g.toJson(dailyReport))){
					RecordOperation.updateSaveTime(context);
					// Only keys in the snapshot are removed, so a key first created by addRecord
					// after the map was read survives into the next report.
					clear(context,keysets);
				}else{
					return false;
				}
			} catch (SqliteException e) {
				e.printStackTrace();
			}
        	
        }
        
        return true;
    }
	
	/**
	 * 上传记录整合
	 */
	public static String getUpRecord(Context context){
		String s_result = null;
		Inds_UserRecord record = new Inds_UserRecord();
		long lastUpTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("lastuptime",0);
		try {
			UserRecordInterface useImp = new UserRecordImp(context);
			record.setRecord(useImp.getRecords(lastUpTime));
			
			// The result is null both when the query yields no records and after a database error;
			// callers treat null as nothing to upload.
			if(record.getRecord()!=null){
				if(record.getRecord().size()==0){
					s_result = null;
				}else{
					record.setImsi(AndroidUtils.GetPhoneIMSI(context));
					Gson g = G.Gson();
					s_result = g.toJson(record);
				}
			}
		} catch (SqliteException e) {
			e.printStackTrace();
		}
		return s_result;
	}
	
	
	
	/**
	 * Null or empty titles are ignored. Each call adds one to the stored count, e.g. a title seen
	 * twice ends with the value 2.
	 */
	public static void addRecord(Context context,String title) {
		try {
			if (title != null && !title.equals("")) {
				String key = "inds|record|" + title;
				int times = PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				editor.putInt(key, ++times);
				editor.commit();
			}
		} catch (Exception e) {

		}
	}
	
	public static void clear(Context context,Set<String> keys) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
	 
        // Keys that are no longer present are skipped, and each removal is committed on its own.
        for (String key : keys) {
        	if(PreferenceManager.getDefaultSharedPreferences(context).contains(key)){
        		editor.remove(key);
        		editor.commit();
        	}
		}
        
	}
	
	/**
	 * 更新上次上传记录时间
	 */
	public static void updateUpTime(Context context){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong("lastuptime", new Date().getTime());
		editor.commit();
	}
	 
	
	/**
	 * 更新上次保存日终记录时间
	 */
	public static void updateSaveTime(Context context){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong("lastsavetime", new Date().getTime());
		editor.commit();
	}
}
