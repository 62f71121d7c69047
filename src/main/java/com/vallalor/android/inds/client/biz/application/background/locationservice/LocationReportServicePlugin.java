package com.vallalor.android.inds.client.biz.application.background.locationservice;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.vallalor.android.inds.client.biz.protocol.location.LocationItem;
import com.vallalor.android.inds.client.biz.protocol.location.LocationUploadRequest;
import com.vallalor.android.inds.client.biz.protocol.location.LocationUploadResponse;
import com.vallalor.android.inds.client.biz.protocol.location.LocationUploadStatusListener;
import com.vallalor.android.inds.client.biz.protocol.location.PolicyItem;
import com.vallalor.android.inds.client.biz.protocol.location.LocationUdpSenderThread;
import com.vallalor.android.inds.client.common.baseservice.ServicePlugin;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.vallalor.android.location.CTSILocation;
import com.vallalor.android.location.LocationInfo;
import com.vallalor.android.location.LocationStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Location reporting. Sends the buffer to the location receiver by UDP every submit interval (the
 * first send, empty, fetches the policies); while a policy is in force takes a single fix every
 * location interval and buffers it as a LocationItem. A success reply to the latest send drops
 * the items it carried and brings in its policies; a no-policy reply stops the fixes. Policy start
 * and end times are minutes from local midnight; intervals and the fix timeout are seconds. Without
 * a policy in force both loops check again every minute.
 */
public class LocationReportServicePlugin implements ServicePlugin {
	private static final String TAG = "LocationReportService";
	private static final long NO_POLICY_INTERVAL = 60 * 1000;
	private static final int MAX_ITEMS_PER_SEND = 20;

	private Service mService;
	private Handler handler;
	private LocationItemList locationItems = new LocationItemList();
	private List<PolicyItem> policies = new ArrayList<PolicyItem>();
	private CTSILocation locationTask;
	private LocationUdpSenderThread senderThread;
	private long serialNum = 0;
	private int sentCount = 0;

	public LocationReportServicePlugin(Service service) {
		mService = service;
	}

	@Override
	public IBinder onBind() {
		return null;
	}

	@Override
	public void onCreate() {
		handler = new Handler(Looper.getMainLooper());
		handler.post(submitTask);
		handler.post(locateTask);
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(submitTask);
		handler.removeCallbacks(locateTask);
		if (locationTask != null) {
			locationTask.cancel();
		}
	}

	/** The policy whose time span holds the present time of day, or null. */
	private PolicyItem currentPolicy() {
		Calendar c = Calendar.getInstance();
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		for (PolicyItem policy : policies) {
			if (policy.getStime() <= now && now < policy.getEtime()) {
				return policy;
			}
		}
		return null;
	}

	private Runnable locateTask = new Runnable() {
		@Override
		public void run() {
			PolicyItem policy = currentPolicy();
			if (policy != null && (locationTask == null || locationTask.getStatus() == AsyncTask.Status.FINISHED)) {
				locationTask = new ReportLocationTask(policy.getTimeout() * 1000L);
				locationTask.execute(LocationStatus.SINGLE_LOCATION);
			}
			handler.postDelayed(this, policy == null ? NO_POLICY_INTERVAL : Math.max(policy.getLocinterval(), 1) * 1000L);
		}
	};

	private Runnable submitTask = new Runnable() {
		@Override
		public void run() {
			// One send at a time, so the items at the head of the buffer are the ones sent.
			if (senderThread == null || !senderThread.isAlive()) {
				try {
					List<LocationItem> items = locationItems.getRecords(MAX_ITEMS_PER_SEND);
					LocationUploadRequest request = new LocationUploadRequest(++serialNum,
							AndroidUtils.GetPhoneIMSI(mService), items);
					sentCount = items.size();
					senderThread = new LocationUdpSenderThread(G.INSTANCE_UDP_ADDRESS, G.INSTANCE_UDP_PORT,
							G.INSTANCE_UDP_TIMEOUT, request, new UploadListener(serialNum));
					senderThread.start();
				} catch (Exception e) {
					Log.e(TAG, "upload not sent", e);
				}
			}
			PolicyItem policy = currentPolicy();
			handler.postDelayed(this, policy == null ? NO_POLICY_INTERVAL : Math.max(policy.getSubinterval(), 1) * 1000L);
		}
	};

	class ReportLocationTask extends CTSILocation {

		public ReportLocationTask(long timeout) {
			super(mService, timeout, LocationStatus.GAODE_LOCATION | LocationStatus.BAIDU_LOCATION);
		}

		@Override
		public void onLocationResult(LocationInfo locationInfo) {
			Location loc = locationInfo.getLocation();
			String source = LocationManager.GPS_PROVIDER.equals(loc.getProvider()) ? "1" : "2";
			locationItems.InsertNewLocationItem(new LocationItem(G.LOCATION_SOURCE.get(source),
					G.LOCATION_TYPE.get("1-1"), LocationItem.RESULT_SUCCESS,
					Math.min((int) loc.getAccuracy(), Byte.MAX_VALUE), loc.getTime() / 1000L,
					(int) (loc.getLongitude() * 1E6), (int) (loc.getLatitude() * 1E6),
					(int) loc.getAltitude(), (int) loc.getSpeed(), (int) loc.getBearing(),
					locationInfo.getIsCorrect() ? 1 : 0, ""));
		}

		@Override
		public boolean useNetwork() {
			return true;
		}

		@Override
		public void onLocationStart() {
		}

		@Override
		public void onGpsTimeout(String message) {
		}

		@Override
		public void onSingleLocationTimeout(String message) {
			Log.d(TAG, "no fix: " + message);
		}

		@Override
		public void onRealTimeLocationTimeout(LocationInfo locationInfo) {
		}

		@Override
		public void satelliteStatus(int satelliteCount, String message) {
		}

		@Override
		public void catchException(String message) {
			Log.e(TAG, "location failed: " + message);
		}
	}

	/** Called on the sender's thread; the outcome is handled on the main thread. */
	class UploadListener implements LocationUploadStatusListener {
		private long serial;

		UploadListener(long serial) {
			this.serial = serial;
		}

		@Override
		public void findSuccess(final LocationUploadResponse res) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (res.getSerialNum() == serial && serial == serialNum) {
						locationItems.clearRecord(sentCount);
					}
					policies = res.getPolicies();
				}
			});
		}

		@Override
		public void findNoPolicy() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					policies = new ArrayList<PolicyItem>();
				}
			});
		}

		@Override
		public void findIllegalUser() {
			Log.e(TAG, "illegal user");
		}

		@Override
		public void findPlatformError() {
			Log.e(TAG, "platform error");
		}

		@Override
		public void findFormatException() {
			Log.e(TAG, "reply format error");
		}

		@Override
		public void unknowHost() {
			Log.e(TAG, "unknown host");
		}

		@Override
		public void onUnavailablePortOrTimeout() {
			Log.e(TAG, "no reply");
		}

		@Override
		public void catchOtherException() {
			Log.e(TAG, "send failed");
		}
	}
}
