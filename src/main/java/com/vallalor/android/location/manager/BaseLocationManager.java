/*
 * Runs one location attempt in two stages on the main looper: it registers GPS updates and
 * satellite status, then posts two delayed tasks, one ending the GPS stage and possibly starting
 * the network providers, one ending the whole request. Every fix passes through deliver, which
 * drops it once isfinished is set; closeLocation sets that flag and tears down both stages.
 * setLocationInterface must be called before requireLocation.
 */
package com.vallalor.android.location.manager;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.vallalor.android.location.BaseInfo_Cells;
import com.vallalor.android.location.CtsiLocationProviderPlugin;
import com.vallalor.android.location.LocationInfo;
import com.vallalor.android.location.LocationStatus;
import com.vallalor.android.location.WifiLocation;
import com.vallalor.android.location.network.BaseNetworkLocation;
import com.vallalor.android.location.network.NetworkLocationListener;
import com.vallalor.android.location.network.NetworkLocation_Baidu;
import com.vallalor.android.location.network.NetworkLocation_Gaode;
import com.vallalor.android.utils.CtsiLog;

import java.util.ArrayList;
import java.util.List;

/**
 * One location request. GPS runs first; when it has no fix after its share of the time (half the
 * timeout when the network may be used, else all of it) onGpsTimeout is called and, when
 * useNetwork, the network providers chosen by networkType's bits (LocationStatus.GAODE_LOCATION,
 * BAIDU_LOCATION) take over. Subclasses decide what a fix and the timeout do. Everything runs on
 * the UI thread; isIsfinshed() may be read from any thread.
 */
public abstract class BaseLocationManager {

	/** The cell and signal collector is started once, by the first request. */
	private static boolean collectorStarted = false;

	protected Context mContext;
	protected boolean useNetwork;
	protected long timeout;
	protected int networkType;
	protected CtsiLocationInterface locationInterface;

	/**
	 * Volatile because other threads read it through isIsfinshed while the UI thread writes it.
	 */
	private volatile boolean isfinished = false;
	private boolean gpsEnabled = false;
	/**
	 * Set by the first GPS fix; once it is set, the GPS stage never times out and the network
	 * stage never starts.
	 */
	private boolean gpsFixed = false;
	/**
	 * Bound to the main looper, so posted tasks and callbacks run on the UI thread whichever
	 * thread made the request.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private LocationManager locationManager;
	private List<BaseNetworkLocation> networkLocations = new ArrayList<BaseNetworkLocation>();

	public BaseLocationManager(Context context, boolean useNetwork, long timeout, int networkType) {
		this.mContext = context;
		this.useNetwork = useNetwork;
		this.timeout = timeout;
		this.networkType = networkType;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationInterface(CtsiLocationInterface locationInterface) {
		this.locationInterface = locationInterface;
	}

	public boolean isIsfinshed() {
		return isfinished;
	}

	/** A fix that came while the request runs. */
	protected abstract void onFix(LocationInfo locationInfo);

	/** The whole timeout passed. */
	protected abstract void onTimeout();

	public void requireLocation() {
		try {
			// Locked on the class because the flag is shared by all requests; the flag is set only
			// after onCreate returns, so a failing start is tried again by the next request.
			synchronized (BaseLocationManager.class) {
				if (!collectorStarted) {
					CtsiLocationProviderPlugin.getProvider(mContext).onCreate();
					collectorStarted = true;
				}
			}
			// With the network allowed, GPS gets half the time: a 30000 ms timeout gives GPS 15000
			// ms, and the network has the rest.
			long gpsTimeout = useNetwork ? timeout / 2 : timeout;
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (gpsEnabled) {
				locationManager.registerGnssStatusCallback(gnssCallback, handler);
				// At most one update per second, with no minimum distance.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
						gpsListener, Looper.getMainLooper());
			} else {
				// A zero delay runs the GPS timeout on the next loop turn, which reports GPS as
				// off and goes straight to the network stage when it is used.
				gpsTimeout = 0;
			}
			handler.postDelayed(gpsTimeoutTask, gpsTimeout);
			handler.postDelayed(timeoutTask, timeout);
		} catch (Exception e) {
			CtsiLog.log().write(e);
			// Undoes whatever was registered before the failure; locationInterface must already be
			// set, or the next line throws.
			closeLocation();
			locationInterface.catchException(e.getMessage());
		}
	}

	public void closeLocation() {
		isfinished = true;
		// Removing both tasks keeps a closed request from starting the network or firing a timeout
		// later.
		handler.removeCallbacks(gpsTimeoutTask);
		handler.removeCallbacks(timeoutTask);
		stopGps();
		for (BaseNetworkLocation networkLocation : networkLocations) {
			networkLocation.closeLocation();
		}
		networkLocations.clear();
	}

	private void stopGps() {
		locationManager.removeUpdates(gpsListener);
		locationManager.unregisterGnssStatusCallback(gnssCallback);
	}

	private void startNetwork() {
		// Each set bit of networkType adds one provider, so both bits run both at once, and for a
		// single request the first fix delivered wins.
		if ((networkType & LocationStatus.GAODE_LOCATION) != 0) {
			networkLocations.add(new NetworkLocation_Gaode(mContext, networkListener));
		}
		if ((networkType & LocationStatus.BAIDU_LOCATION) != 0) {
			networkLocations.add(new NetworkLocation_Baidu(mContext, networkListener));
		}
		for (BaseNetworkLocation networkLocation : networkLocations) {
			networkLocation.requestLocation();
		}
	}

	private void deliver(LocationInfo locationInfo) {
		// The single gate for results: fixes that arrive, or are posted, after closeLocation are
		// discarded here.
		if (!isfinished) {
			onFix(locationInfo);
		}
	}

	private Runnable gpsTimeoutTask = new Runnable() {
		@Override
		public void run() {
			// A GPS fix cancels the handover: GPS keeps running and the network is never started.
			if (gpsFixed) {
				return;
			}
			stopGps();
			locationInterface.onGpsTimeout(gpsEnabled ? "GPS定位超时" : "GPS未开启");
			// Checked after the callback, so a request closed during onGpsTimeout does not start
			// the network.
			if (useNetwork && !isfinished) {
				startNetwork();
			}
		}
	};

	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			if (!isfinished) {
				onTimeout();
			}
		}
	};

	private LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			gpsFixed = true;
			// Cell data and the current Wi-Fi list are sampled at the moment of each GPS fix and
			// bundled into the result.
			deliver(new LocationInfo(location, LocationStatus.GPS_LOCATION,
					BaseInfo_Cells.getCellInfo().getType(),
					BaseInfo_Cells.getCellInfo().getCellsList(),
					new WifiLocation(mContext).getWifiList()));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private GnssStatus.Callback gnssCallback = new GnssStatus.Callback() {
		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			int used = 0;
			for (int i = 0; i < status.getSatelliteCount(); i++) {
				// usedInFix marks which of the visible satellites entered the current fix, so the
				// message counts those out of the total.
				if (status.usedInFix(i)) {
					used++;
				}
			}
			if (!isfinished) {
				locationInterface.satelliteStatus(status.getSatelliteCount(), "已用于定位：" + used + "颗");
			}
		}
	};

	/** The network providers call back on their own threads; the fix is handed to the UI thread. */
	private NetworkLocationListener networkListener = new NetworkLocationListener() {
		@Override
		public void onGetLocation(final LocationInfo locInfo) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver(locInfo);
				}
			});
		}

		@Override
		public void onLocationFailed() {
		}
	};
}
