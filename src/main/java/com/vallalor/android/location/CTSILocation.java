/*
 * An abstract AsyncTask that runs one location request. onPreExecute reports the start.
 * doInBackground turns the requested mode into a progress code, and onProgressUpdate, on the UI
 * thread, creates the single or real-time manager, registers this object as its callback and calls
 * requireLocation. The background thread then polls every 500 ms until the manager reports
 * finished or cancel() sets isCancelled. Subclasses supply useNetwork and the location callbacks.
 */
package com.vallalor.android.location;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.vallalor.android.location.manager.BaseLocationManager;
import com.vallalor.android.location.manager.CtsiLocationInterface;
import com.vallalor.android.location.manager.CtsiRealTimeLocationManager;
import com.vallalor.android.location.manager.CtsiSingleLocationManager;
import com.vallalor.android.utils.CtsiLog;

public abstract class CTSILocation extends AsyncTask<Integer, Integer, Integer>
		implements CtsiLocationInterface {


	private int network_type;
	private long timeout;
	
	public static final String BASESTATE_PROVIDER = "basestate";

	private static final String TAG = "CTSILocation";

	private Context mContext;

	BaseLocationManager locationManager;

	/**
	 * Set by cancel() to end the polling loop in doInBackground.
	 */
	boolean isCancelled=false;

	public CTSILocation(Context context, long timeout,int networktype) {
		mContext = context;
		this.timeout=timeout;
		this.network_type=networktype;
	}

	


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		onLocationStart();
		CtsiLog.log().write("start location usenetwork:"+useNetwork());
	}



	/**
	 * Progress codes only, kept apart from LocationStatus modes, where single is 0 and real-time
	 * is 1.
	 */
	private static final int INIT_SINGLE = 1; // 定位起始的状态
	private static final int INIT_REALTIME = 2; // 定位起始的状态

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Handling this in onProgressUpdate creates the manager and calls requireLocation on the
		// UI thread.
		switch (values[0]) {
		case INIT_SINGLE:
			locationManager =new CtsiSingleLocationManager(mContext, useNetwork(),timeout,this.network_type); 
			locationManager.setLocationInterface(this);			
			locationManager.requireLocation();
			break;
		case INIT_REALTIME:
			locationManager =new CtsiRealTimeLocationManager(mContext, useNetwork(),timeout,this.network_type); 
			locationManager.setLocationInterface(this);			
			locationManager.requireLocation();
			break;
		}
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		int type = params[0];
		CtsiLog.log().write("start location type:"+type);
		// A type other than SINGLE_LOCATION or REALTIME_LOCATION publishes nothing, so the loop
		// below waits with a null manager until cancelled.
		switch (type) {
		case LocationStatus.SINGLE_LOCATION:
			publishProgress(INIT_SINGLE);
			break;
		case LocationStatus.REALTIME_LOCATION:
			publishProgress(INIT_REALTIME);
			break;
		}
		
		// The null check covers the gap before onProgressUpdate runs, because publishProgress only
		// queues the manager's creation.
		while (((locationManager==null)||(!locationManager.isIsfinshed()))&&!isCancelled) {
			// 等待定位完成回调
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * cancel(true) may interrupt the sleep; that interrupt is printed and ignored, and the loop
	 * stops only once isCancelled is seen on its next check.
	 */
	public void cancel() {
		CtsiLog.log().write("cacel location");
		cancel(true);
		isCancelled=true;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		Log.e(TAG, "cancel");
		if(locationManager!=null){
			locationManager.closeLocation();
		}
	}

}
