/*
 * Runs one pass each time it is started, then stops itself. If the save period has elapsed since
 * "lastsavetime", it rolls the counters into a daily report. If the upload period has elapsed
 * since "lastuptime", it sends the pending records through HttpSenderUserRecords. The save runs
 * first, so a report written in this pass is already in the database when the upload query runs.
 */
package com.vallalor.android.inds.client.biz.application.background.uploadRecord;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.vallalor.android.inds.client.global.G;

import java.util.Date;

public class UploadRecordService extends Service {

	private static final String TAG = "UploadRecordService";
	
	long timeNow = 0;
	long timeLastUp = 0;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.e(TAG, "start onCreate~~~");
	 
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.e(TAG, "start onStart~~~");
		super.onStart(intent, startId);
		
		 timeNow = new Date().getTime();
		 timeLastUp = PreferenceManager.getDefaultSharedPreferences(UploadRecordService.this).getLong("lastuptime", 0);
		
		 long timeLastSave = PreferenceManager.getDefaultSharedPreferences(UploadRecordService.this).getLong("lastsavetime", 0); 
		 
		 // Example: with a last save time of 0, the difference is the whole current time, so the
		 // first start always takes the save branch, which then only records the time.
		 if(timeNow-timeLastSave>=G.RECORD_SAVE_PERIOD){
			 RecordOperation.saveDailyRecord(UploadRecordService.this);
		 }
		 
		 if(timeNow-timeLastUp>=G.RECORD_UP_PERIOD){
			 String records = RecordOperation.getUpRecord(UploadRecordService.this);
			 
			 // Null means there are no records or there was a database error, so nothing is sent
			 // and the upload time stays as it is.
			 if(records!=null){
				 HttpSenderUserRecords httpSender = new HttpSenderUserRecords(UploadRecordService.this,records); 
				 httpSender.execute(0);
				 Log.e(TAG, records);
			 }else{
				 Log.e(TAG,"null");
			 }
		 }
		 
		// The service stops right after starting the send; the upload time is advanced later by
		// the sender's response handler, not here.
		this.stopSelf();	
		
	}
	
	
	 void fetchReply(){
		 
		 timeNow = new Date().getTime();
		 timeLastUp = PreferenceManager.getDefaultSharedPreferences(UploadRecordService.this).getLong("replylastuptime", 0);
		 
		 if((timeNow-timeLastUp)>=G.REPLY_UP_PERIOD){
			 String records = RecordOperation.getUpRecord(UploadRecordService.this);
			 
			 if(records!=null){
				 HttpSenderUserRecords httpSender = new HttpSenderUserRecords(UploadRecordService.this,records); 
				 httpSender.execute(0);
				 Log.e(TAG, records);
			 }else{
				 Log.e(TAG,"null");
			 }
		 }
	 }
	

	@Override
	public void onDestroy() {
		Log.e(TAG, "start onDestroy~~~");
		super.onDestroy();
	}

	
}
