/*
 * Gets positions from the Baidu location client with GPS off and hands them to a
 * NetworkLocationListener as LocationInfo objects. The constructor builds the client, registers
 * the inner listener and applies options, so requestLocation only has to start it, and
 * closeLocation unregisters and stops it. Each fix the client reports lands in onReceiveLocation.
 * That method drops fixes with a latitude or longitude below 1. Otherwise it wraps the fix, with
 * the current cell type, cell list and Wi-Fi list, into a LocationInfo marked correct.
 */
package com.vallalor.android.location.network;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.vallalor.android.location.BaseInfo_Cells;
import com.vallalor.android.location.CTSILocation;
import com.vallalor.android.location.LocationInfo;
import com.vallalor.android.location.LocationStatus;
import com.vallalor.android.location.WifiLocation;
import com.vallalor.android.utils.CtsiLog;

public class NetworkLocation_Baidu extends BaseNetworkLocation{

	private LocationClient locClient ;
	private BaiduLocationListener listener;
	private final String PRODUCT = "CTSI-MOBILE";
	NetworkLocationListener locListener ;
	private Context mContext ;
	private final static String TAG = "NetworkLocation_Baidu";
	public NetworkLocation_Baidu(Context context , NetworkLocationListener locListener){
		mContext = context ;
		this.locListener = locListener ;
		// The client is built on the application context, while the passed Context is kept in
		// mContext and used to read the Wi-Fi list for each result.
		locClient = new LocationClient(context.getApplicationContext());
		listener = new BaiduLocationListener();
		locClient.registerLocationListener(listener);
		setOptions();
	}
	
	private void setOptions(){
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false); // 不打开gps
		// A scan span of 1000 ms asks the client for a new fix about once a second while it is
		// started.
		option.setScanSpan(1000);
		option.setPriority(2);
		// gcj02 sets the coordinate system of the latitude and longitude that are passed on.
		option.setCoorType("gcj02");
		option.setProdName(PRODUCT);
		locClient.setLocOption(option);
	}
	
	@Override
	public void requestLocation() {
		// The isStarted check makes repeated requests do nothing; once closeLocation has nulled
		// the client, this call does nothing either.
		if(locClient != null && !locClient.isStarted()){
			locClient.start();
		}
	}

	@Override
	public void closeLocation() {
		if(locClient != null && listener != null){
			locClient.unRegisterLocationListener(listener);
			if(locClient.isStarted()){
				locClient.stop();
				locClient = null;
			}
		}
	}
	public class BaiduLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			CtsiLog.log().write(TAG,  "1:" + location.getCoorType() + 
					"\r\n 2:" + location.getDerect() + 
					"\r\n 3:"+ location.getDistrict() + 
					"\r\n 4:" + location.getLocType() + 
					"\r\n 5:" + location.getLatitude() + 
					"\r\n 6:" + location.getLongitude());
			
			Log.d(TAG, "onReceiveLocation...");
			// A latitude or longitude below 1, such as 0.0, counts as no fix: it is only logged,
			// and the listener is not called.
			if (location.getLatitude() < 1 || location.getLongitude() < 1 ){
				CtsiLog.log().write(TAG,  "BaiduLocationListener onReceiveLocation null");
			}else{
				// The fix is copied into a plain Location tagged with the base-station provider,
				// the same provider name the Gaode path sets.
				Location loc = new Location(CTSILocation.BASESTATE_PROVIDER);
				loc.setLatitude(location.getLatitude());
				loc.setLongitude(location.getLongitude());
				loc
				.setSpeed(location.getSpeed());// 移动速度
				loc.setAccuracy(location.getRadius());// 精度
				LocationInfo locInfo = new LocationInfo(
						loc,
						LocationStatus.BAIDU_LOCATION,
						BaseInfo_Cells.getCellInfo().getType(),
						BaseInfo_Cells.getCellInfo().getCellsList(),
						new WifiLocation(mContext).getWifiList());
				locInfo.setIsCorrect(true);
				if (locListener != null)
					locListener.onGetLocation(locInfo);
			}

		}

		@Override
		public void onReceivePoi(BDLocation location) {
			
		}

	}

}
