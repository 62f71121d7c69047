/*
 * Shows a map that is centred either on coordinates or a search-result POI passed in the launching
 * intent, or on the map's last position followed by a fresh fix of the device's own position. A
 * self fix runs through SelfLocationTask, whose raw result is handed as an OffsetLocationThread to
 * the executor created in onStart. The thread reports back through OffsetSelfLocationListener.
 * Each listener carries its own creation time, and only results newer than selfTimeStamp are drawn
 * and allowed to store the reported province as the default city. POI coordinates, the static self
 * coordinates, selfTimeStamp and the single dialog field are shared by these paths, and the menu,
 * onNewIntent and the close broadcast also reach them.
 */
package com.vallalor.android.inds.client.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.protocol.map.OffsetLocationListener;
import com.vallalor.android.inds.client.biz.protocol.map.OffsetLocationResult;
import com.vallalor.android.inds.client.biz.protocol.map.OffsetLocationThread;
import com.vallalor.android.inds.client.biz.protocol.map.PoiDetail;
import com.vallalor.android.inds.client.common.application.CTSIApplication;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.global.P;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.vallalor.android.inds.client.util.DataUtil;
import com.vallalor.android.location.CTSILocation;
import com.vallalor.android.location.LocationInfo;
import com.vallalor.android.location.LocationStatus;
import com.vallalor.map.main.MapActivity;
import com.vallalor.map.main.MapController;
import com.vallalor.map.main.MapView;
import com.vallalor.map.util.GeoPoint;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Activity_Map extends MapActivity {

	CTSIApplication application;
	private Context mContext;
	MapView mapView;
	AlertDialog dialog;
	MapController mapController;
	SinglePoiOverlayer overlay_poi;

	/** 当前的经过偏移后的poi的坐标*/
	private double poiLat;
	private double poiLng;

	/**
	 * Static, so the last self fix is shared by every instance of this activity in the process;
	 * setLocation draws the my-location marker only when both values are above 0.
	 */
	private static double selfLat;

	private static double selfLng;

	private SelfLocationTask selfLocatonTask;

	ExecutorService services;

	/**
	 * 搜索到的poi结果
	 */
	List<PoiDetail> poiPoint = new ArrayList<PoiDetail>();

	final String key = "YOUR_MAP_API_KEY";

	/**获取自己的位置， 比较服务线程存下来的时间戳*/
	long selfTimeStamp = 0;

	/**
	 * Registered in onCreate and unregistered in onDestroy; any "Broadcast_close_application"
	 * broadcast closes this screen.
	 */
	BroadcastReceiver closereceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			finish();
		}
	};


	public Activity_Map() {

	}

	/**
	 * 方法描述<br>
	 * 跳转到地图页面
	 * @param activity
	 * @param offsetedlat
	 * @param offsetedlgt
	 */
	public static void ShowPositon(Activity activity,double offsetedlat, double offsetedlgt) {
		Intent intent = new Intent(activity, Activity_Map.class);
		intent.putExtra("INTENT_MAP_LATITUDE", offsetedlat);
		intent.putExtra("INTENT_MAP_LONGITUDE", offsetedlgt);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContext = this;
		application = (CTSIApplication)getApplication();
		initMapActivity(key);
		mapView = new MapView(this);
		mapController = mapView.getController();
		mapController.enableMyLocation();

		AssetManager asset = this.getAssets();

		// The same asset drawable is passed twice to the overlay constructor.
		try {
			InputStream is = asset.open("marker.png");
			Drawable marker = Drawable.createFromStream(is, "src" );
			this.overlay_poi = new SinglePoiOverlayer(marker, this,marker);
			mapView.getOverlays().add(this.overlay_poi);
		} catch (IOException e) {
			e.printStackTrace();
		}

		setContentView(mapView);

		// Missing extras read as 0, which fails the positive check below.
		double lat = getIntent().getDoubleExtra("INTENT_MAP_LATITUDE",0);
		double lgt = getIntent().getDoubleExtra("INTENT_MAP_LONGITUDE",0);
		PoiDetail poi = G.Gson().fromJson(getIntent().getStringExtra(Activity_SearchResult.SEARCHRESULTJSON_STRING), PoiDetail.class);
		// Priority order: explicit positive coordinates, then a POI from the search-result JSON
		// extra, then the map's last stored position plus a new self fix.
		if(lat>0 && lgt>0)
		{
			setLocation(lat,lgt);
		}
		else if (poi != null) {
			poiPoint.add(poi);
			mapController.setZoom(12);
			// This is the POI just appended, because it is the last element.
			PoiDetail p = poiPoint.get(poiPoint.size()-1);
			setLocation(p.getLat(), p.getLng());
		} else {
			// The map manager keeps the last position in E6 integer form, which is used directly
			// to build the GeoPoint.
			GeoPoint lastPoint = new GeoPoint(this.getMapManager()
					.getLastLatitudeE6(),
					this.getMapManager().getLastLongitudeE6());
			mapController.setZoom(this.getMapManager()
					.getLastZoom());
			this.mapController.animateTo(lastPoint);
			selfLocation();
		}

		IntentFilter sIntentFilter = new IntentFilter("Broadcast_close_application");
		registerReceiver(closereceiver, sIntentFilter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_option_menu, menu);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Offset threads are submitted to this pool, and onLocationResult submits only while it is
		// neither shut down nor terminated.
		this.services = Executors.newFixedThreadPool(10);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// shutdownNow interrupts offset threads still running, so results from them may never
		// arrive.
		if (services != null) {
			services.shutdownNow();
		}
		services.shutdown();

		// Stops a fix still in progress so its callbacks do not fire while the screen is paused.
		if (selfLocatonTask != null
				&& selfLocatonTask.getStatus() == AsyncTask.Status.RUNNING) {
			selfLocatonTask.cancel();
		}

		// A showing dialog is dismissed here so it does not outlive the paused window.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(closereceiver);
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// Makes later getIntent calls return this intent rather than the one that started the
		// activity.
		setIntent(newIntent);
		PoiDetail poi = G.Gson().fromJson(getIntent().getStringExtra(Activity_SearchResult.SEARCHRESULTJSON_STRING), PoiDetail.class);
		if (poi != null) {
			poiPoint.add(poi);

			// The runnable reads the last list element when it runs, not when it is posted. If two
			// POIs arrive within 500 ms, both runnables centre on the second one.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					PoiDetail poi = poiPoint.get(poiPoint.size()-1);
					setLocation(poi.getLat(), poi.getLng());
				}
			}, 500);

		}
	}

	Handler handler = new Handler();

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case R.id.search:
				onSearchRequested();
				break;
			case R.id.poilocation:
				// A 0 coordinate doubles as "no POI recorded", since the fields start at 0 and are
				// only set by setLocation.
				if (getPoiLat() != 0 && getPoiLng() != 0) {
					GeoPoint p = new GeoPoint(this.getPoiLat(), this.getPoiLng());
					mapController.animateTo(p);
				}
				else
				{
					application.showToast("未记录过位置信息");
				}
				break;
			case R.id.mylocation:
				selfLocation();
				break;
		}
		return true;
	}

	@Override
	public boolean onSearchRequested() {
		startSearch("", false, null, false);
		// On SDK versions above 7, private fields of the platform search dialog are read by
		// reflection to hide its app icon and badge label. Any reflective failure is caught and
		// logged, and the search dialog stays as the platform drew it.
		if (AndroidUtils.GetAndroidSDKVersionCode(this) > 7) {//关于该图标和地点的隐藏方式，透过java反射机制实现(无需额外自定义搜索对话框)
			try {
				Class<?> activityClass = Class.forName("android.app.Activity");
				Field searchManagerField = activityClass.getDeclaredField("mSearchManager");
				searchManagerField.setAccessible(true);
				Object searchManager = searchManagerField.get(this);
				Class<?> searchManagerClass = Class.forName("android.app.SearchManager");
				Field searchDialogField = searchManagerClass.getDeclaredField("mSearchDialog");
				searchDialogField.setAccessible(true);
				Object searchDialog = searchDialogField.get(searchManager);
				Class<?> searchDialogClass = Class.forName("android.app.SearchDialog");
				Field appIcon = searchDialogClass.getDeclaredField("mAppIcon");
				appIcon.setAccessible(true);
				ImageView searchAppIcon = (ImageView) appIcon.get(searchDialog);
				searchAppIcon.setVisibility(View.GONE);
				Field badgeLabel = searchDialogClass.getDeclaredField("mBadgeLabel");
				badgeLabel.setAccessible(true);
				TextView searchBadgeLabel = (TextView) badgeLabel.get(searchDialog);
				searchBadgeLabel.setVisibility(View.GONE);
			} catch (Exception e) {e.printStackTrace();}
		}
		return true;
	}

	public double getPoiLat() {
		return poiLat;
	}

	public void setPoiLat(double poiLat) {
		this.poiLat = poiLat;
	}

	public double getPoiLng() {
		return poiLng;
	}

	public void setPoiLng(double poiLng) {
		this.poiLng = poiLng;
	}

	public double getSelfLat() {
		return selfLat;
	}

	public void setSelfLat(double selfLat) {
		Activity_Map.selfLat = selfLat;
	}

	public double getSelfLng() {
		return selfLng;
	}

	public void setSelfLng(double selfLng) {
		Activity_Map.selfLng = selfLng;
	}

	/**
	 * 方法描述
	 * 更新位置
	 * @param offsetedLat
	 * @param offsetedLng
	 */
	private synchronized void setLocation(double offsetedLat, double offsetedLng) {
		setPoiLng(offsetedLng);
		setPoiLat(offsetedLat);
		this.mapController.setZoom(this.getMapManager()
				.getLastZoom());
		this.overlay_poi.setPOILocation(this.getPoiLat(), this.getPoiLng());
		// The self marker is redrawn only if an earlier fix stored positive coordinates.
		if(this.getSelfLat()>0 && this.getSelfLng()>0)
		{
			mapController.setMyLocation(this.getSelfLat(), this.getSelfLng());
		}
		GeoPoint p = new GeoPoint(this.getPoiLat(), this.getPoiLng());
		mapController.animateTo(p);
	}

	/**
	 * 描述<br>
	 * 更新自己的位置并记录时间戳
	 * @param offsetedLat
	 * @param offsetedLng
	 * @param time
	 */
	private synchronized void setSelfLocation(double offsetedLat, double offsetedLng,long time) {
		this.selfTimeStamp = time;
		setSelfLng(offsetedLng);
		setSelfLat(offsetedLat);
		mapController.setMyLocation(this.getSelfLat(), this.getSelfLng());
		GeoPoint p = new GeoPoint(this.getSelfLat(), this.getSelfLng());
		mapController.animateTo(p);
	}

	/**
	 * 方法描述
	 * 处理定位请求
	 */
	private void selfLocation() {
		if (selfLocatonTask != null
				&& selfLocatonTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e("tag", selfLocatonTask.getStatus().toString());
			application.showToast("您正在定位,请等待本次定位结束,再执行下一次定位");
		} else {
			boolean networkAvaliable = AndroidUtils.IsNetworkAvailable(this);
			boolean gspLocationAvaliable = AndroidUtils.IsGPSAvailable(this);
			boolean networkLocationAvaliable = AndroidUtils
					.IsGPS_NetworkAvailable(this);
			if (networkAvaliable == false) {
				this.ShowNetworkSettingDialog();
			} else if (gspLocationAvaliable == false
					&& networkLocationAvaliable == false) {
				this.ShowGpsSettingDialog();
			} else {
				selfLocatonTask = new SelfLocationTask(gspLocationAvaliable,
						networkAvaliable);
				selfLocatonTask.execute(LocationStatus.REALTIME_LOCATION);
			}
		}
	}

	/**
	 * 方法描述
	 * 显示网络设置对话框
	 */
	private void ShowNetworkSettingDialog() {
		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
		// Any earlier dialog is dismissed first, so the single dialog field always refers to the
		// one currently shown.
		this.dialog = new AlertDialog.Builder(this).create();
		this.dialog.setTitle("网络链接");
		this.dialog.setIcon(R.drawable.icon_dialog_info);
		// The first button opens wireless settings and the second only closes the dialog.
		this.dialog.setButton("设置", settingTimeoutlistener);
		this.dialog.setButton2("关闭", closeDialoglistener);
		this.dialog.setMessage("您的定位需要网络支持,请检查您的网络配置");
		this.dialog.show();
	}

	/**
	 * 方法描述
	 * 弹出手机定位设置对话框
	 */
	private void ShowGpsSettingDialog() {
		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
		this.dialog = new AlertDialog.Builder(this).create();
		this.dialog.setTitle("定位能力");
		this.dialog.setIcon(R.drawable.icon_dialog_info);
		this.dialog.setButton("设置", settingGpslistener);
		this.dialog.setButton2("关闭", closeDialoglistener);
		this.dialog.setMessage("您的定位请求需要手机定位能力,请检查您的手机配置");
		this.dialog.show();
	}

	/**
	 * 完成当前的网络连接设置
	 */
	private DialogInterface.OnClickListener settingTimeoutlistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			startActivity(intent);
		}
	};
	/**
	 * 完成GPS定位配置
	 */
	private DialogInterface.OnClickListener settingGpslistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
		}
	};

	/**
	 * 关闭当前的Dialog
	 */
	private DialogInterface.OnClickListener closeDialoglistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * 名  称:OffsetSelfLocationListener<br></br>
	 * 功  能:本地及网络定位偏移监听<br></br>
	 * 处理过程: 并管理时间戳<br></br>
	 */
	class OffsetSelfLocationListener implements OffsetLocationListener {
		String uuid;
		long timestamp;

		public OffsetSelfLocationListener(String uuid, long timestamp) {
			this.uuid = uuid;
			this.timestamp = timestamp;
		}

		@Override
		public void OnSuccess(OffsetLocationResult result) {
			// Example: once a result stamped 1000 has been applied, selfTimeStamp is 1000, and a
			// later-arriving result stamped 900 is dropped.
			if (timestamp > selfTimeStamp) {
				Log.e("result", result.getLatitude() + ":"
						+ result.getLongitude());
				Activity_Map.this.setSelfLocation(result.getLatitude(), result.getLongitude(),this.timestamp);

				//此处更新默认配置的城市名称
				P.getInstance(Activity_Map.this).setDefaultCity(result.getProvince());

			}
		}

		@Override
		public void OnAddressedFailed(OffsetLocationResult result) {
			if (timestamp > selfTimeStamp) {
				Activity_Map.this.setSelfLocation(result.getLatitude(), result.getLongitude(),this.timestamp);

			}
		}

		/**
		 * The remaining failure callbacks only log, leaving the map and selfTimeStamp unchanged.
		 */
		@Override
		public void OnOffsetFailed() {
			Log.e("OffsetLocation", "OnOffsetFailed");

		}

		@Override
		public void OnTimeout() {
			Log.e("OffsetLocation", "OnTimeout");

		}

		@Override
		public void OnProtocolError() {
			Log.e("OffsetLocation", "OnProtocolError");

		}

		@Override
		public void OnPrev() {
			Log.e("OffsetLocation", "Onprev");

		}
	}

	/**
	 * 名  称:SelfLocationTask<br></br>
	 * 功  能:单次定位线程<br></br>
	 * 处理过程: AsyncTask实现单次定位<br></br>
	 */
	class SelfLocationTask extends CTSILocation {

		/**
		 * Both are snapshots taken when the task is created; onRealTimeLocationTimeout compares
		 * them with the live values.
		 */
		String province = P.getInstance(Activity_Map.this).getDefaultCity() ;
		long  timestamp = Activity_Map.this.selfTimeStamp ;


		public SelfLocationTask(boolean gps_available, boolean network_available) {

			// The preference value is multiplied by 1000, so 30 becomes 30000; the trailing 3 is
			// passed through unchanged.
			super(Activity_Map.this, (P.getInstance(Activity_Map.this).getLocationTime() * 1000),3);
		}

		@Override
		public void catchException(String message) {
			application.showToast("定位失败," + message);
		}

		@Override
		public void onGpsTimeout(String message) {
			application.showToast("GPS定位失败," + message);
		}

		@Override
		public void onLocationResult(LocationInfo loc) {
			// Each raw fix gets a fresh listener stamped with the current time, making it newer
			// than any result already applied.
			Date date = new Date();
			String uuid = DataUtil.getUUID();

			OffsetSelfLocationListener listener = new OffsetSelfLocationListener(
					uuid, date.getTime());

			Log.e("onLocationResult", loc.getLocation().getLatitude() + ":"
					+ loc.getLocation().getLongitude());
			//基站定位的结果标记为已偏移
			boolean hasOffset = false ;
			Log.e("provider",loc.getLocation().getProvider());

			// A fix from the base-station provider is sent flagged as already offset; fixes from
			// other providers are not.
			if(loc.getLocation().getProvider().equals(CTSILocation.BASESTATE_PROVIDER))
			{
				hasOffset = true ;
			}
			OffsetLocationThread thread = new OffsetLocationThread(
					Activity_Map.this, loc.getLocation().getLatitude(), loc
					.getLocation().getLongitude(),
					OffsetLocationThread.TYPE_POI, hasOffset, listener);

			// If the pool is shut down, the raw fix is silently dropped and never shown.
			if (!(services.isTerminated() || services.isShutdown()))
				services.execute(thread);
		}

		@Override
		public void onLocationStart() {

		}

		@Override
		public void onRealTimeLocationTimeout(LocationInfo loc) {
			if (loc != null) {
				//首先进行位置更新
				if(this.timestamp == Activity_Map.this.selfTimeStamp) {
					Activity_Map.this.setSelfLocation(loc.getLocation().getLatitude(), loc.getLocation().getLongitude(),0);
				}
				application.showToast("定位结束");

				//经过位置信息更新之后，判断城市信息是否改变

				if(!province.equals(P.getInstance(Activity_Map.this).getDefaultCity())){
					application.showToast("您的默认省市已经改变为:"+P.getInstance(Activity_Map.this).getDefaultCity());
				}
			} else {
				application.showToast("定位失败");
			}
		}

		@Override
		public void onSingleLocationTimeout(String message) {

		}

		@Override
		public void satelliteStatus(int count, String message) {

		}

		@Override
		public boolean useNetwork() {
			return true;
		}
	}

}
