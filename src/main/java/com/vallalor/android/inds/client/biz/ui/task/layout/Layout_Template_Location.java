/*
 * Provides a form item that records a latitude/longitude pair, either preset from stored strings
 * or obtained by pressing a button that runs a location request. The request's callbacks drive a
 * single non-cancelable progress dialog through baseHandler. A result fills the coordinate labels
 * and starts an offset lookup thread; on success that lookup stores the converted position and
 * turns the info label into a link that opens the map there. The constructors chain from nine
 * arguments to five to four, so the views exist before any later step uses them, while getResult
 * and isAvailable read only the latitude and longitude strings.
 */
package com.vallalor.android.inds.client.biz.ui.task.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.application.background.uploadRecord.RecordOperation;
import com.vallalor.android.inds.client.biz.protocol.map.OffsetLocationListener;
import com.vallalor.android.inds.client.biz.protocol.map.OffsetLocationResult;
import com.vallalor.android.inds.client.biz.protocol.map.OffsetLocationThread;
import com.vallalor.android.inds.client.biz.ui.infocollection.Activity_DailyRecordDetails;
import com.vallalor.android.inds.client.biz.ui.task.Activity_TaskDetails;
import com.vallalor.android.inds.client.global.P;
import com.vallalor.android.inds.client.map.Activity_Map;
import com.vallalor.android.location.CTSILocation;
import com.vallalor.android.location.LocationInfo;

/**
 * 定位控件
 */
public class Layout_Template_Location extends Layout_Template_Base<String> {

	private ImageView btn_location;
	private TextView txv_longitude, txv_latitude;
	private View layout_template_location;
	/**
	 * Empty until set; a constructor value of exactly "0.0" leaves them empty, and getResult and
	 * isAvailable test these strings, not the converted coordinates.
	 */
	private String latitude = "", longitude = "";
	private Context mContext;
	private ProgressDialog pdialog;
	/**
	 * Besides showing or hiding the button, this changes what getResult and isAvailable require.
	 */
	private boolean locationable;
	/**
	 * Message codes for baseHandler; any other code is consumed with no action.
	 */
	private final int showPDialog = 1;
	private final int dissmissPDialog = 2;

	private TextView tvLocationInfo;
	private SharedPreferences preferences;

	/**
	 * Passed to each offset lookup; once a fix from the "basestate" provider sets it true, it
	 * stays true for later fixes of this widget.
	 */
	private boolean isOffsetted = false;// 是否进行纠偏

	/**
	 * Null until an offset lookup succeeds or the nine-argument constructor supplies text; the map
	 * link is attached only alongside it.
	 */
	private String locationTrans = null;

	/**
	 * @return the locationTrans
	 */
	public String getLocationTrans() {
		return locationTrans;
	}

	/**
	 * @param locationTrans the locationTrans to set
	 */
	public void setLocationTrans(String locationTrans) {
		this.locationTrans = locationTrans;
	}

	/**
	 * @return the tranLongitude
	 */
	public double getTranLongitude() {
		return tranLongitude;
	}

	/**
	 * @param tranLongitude the tranLongitude to set
	 */
	public void setTranLongitude(double tranLongitude) {
		this.tranLongitude = tranLongitude;
	}

	/**
	 * @return the tranLatitude
	 */
	public double getTranLatitude() {
		return tranLatitude;
	}

	/**
	 * @param tranLatitude the tranLatitude to set
	 */
	public void setTranLatitude(double tranLatitude) {
		this.tranLatitude = tranLatitude;
	}

	/**
	 * Map target for the link; both stay 0 until set together with locationTrans.
	 */
	private double tranLongitude = 0;
	private double tranLatitude = 0;

	/**
	 * Dialog show and dismiss, and the offset lookup's view updates, go through this handler, so
	 * they run one at a time on the looper of the thread that built the view. A single dialog is
	 * reused and only its message changes.
	 */
	protected Handler baseHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case showPDialog:
				// Created on the first show and reused, so later messages only replace its text;
				// because it is not cancelable, it stays up until a dismiss message arrives.
				if (pdialog == null) {
					pdialog = new ProgressDialog(mContext);
				}
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setCancelable(false);
				// msg.obj must be non-null here; showSpinnerDialog always passes a string.
				pdialog.setMessage(msg.obj.toString());
				if (!pdialog.isShowing()) {
					pdialog.show();
				}
				break;

			case dissmissPDialog:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				break;
			}

			return true;
		}
	});

	/**
	 * 显示打开提示对话框
	 */
	protected void showSpinnerDialog(String str) {
		Message msg = baseHandler.obtainMessage();
		msg.what = showPDialog;
		msg.obj = str;
		baseHandler.sendMessage(msg);
	}

	/**
	 * 关闭提示对话框
	 */
	protected void dismissSpinnerDialog() {
		Message msg = baseHandler.obtainMessage();
		msg.what = dissmissPDialog;
		baseHandler.sendMessage(msg);
	}

	public Layout_Template_Location(Context context, String latitude,
			String longitude, boolean isOffsetted) {
		super(context);
		mContext = context;
		this.isOffsetted = isOffsetted;

		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		txv_template_info.setText("定位任务");

		layout_template_location = inflate(context,
				R.layout.layout_template_location, null);
		btn_location = (ImageView) layout_template_location
				.findViewById(R.id.btn_location);

		tvLocationInfo = (TextView) layout_template_location
				.findViewById(R.id.locationinfo);
		txv_longitude = (TextView) layout_template_location
				.findViewById(R.id.txv_longitude);
		txv_latitude = (TextView) layout_template_location
				.findViewById(R.id.txv_latitude);

		// An empty value or exactly "0.0" is skipped, leaving the field empty and its label blank;
		// "0" or "0.00" would still be set, though isAvailable later rejects them.
		if (!TextUtils.isEmpty(latitude) && !latitude.equals("0.0")) {
			setLatitude(latitude);
		}

		if (!TextUtils.isEmpty(longitude) && !longitude.equals("0.0")) {
			setLongitude(longitude);
		}
		layout_template_container.addView(layout_template_location,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		btn_location.setOnClickListener(new Btn_LocationClickListener());
	}

	Activity act = null;

	public Layout_Template_Location(Context context, String latitude,
			String longitude, boolean isOffsetted, boolean locationable,
			Activity act, String locationTrans, double tranLongitude,
			double tranLatitude) {
		// The five-argument constructor sets act to the context; the assignment below then
		// replaces it with the given activity, and a null there disables the map link.
		this(context, latitude, longitude, isOffsetted, locationable);
		this.act = act;
		// Restores a converted position: the label gets the same link as after a successful offset
		// lookup, and the stored coordinates become the map target.
		if (locationTrans != null) {
			SpannableString ss = new SpannableString("定位信息：" + locationTrans);
			URLSpan span = new URLSpan("");
			// Offset 5 is the length of the prefix, so only the location text after it is styled
			// as a link.
			ss.setSpan(span, 5, ss.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			tvLocationInfo.setText(ss);
			tvLocationInfo.setOnClickListener(showMapClickListener);
			setLocationTrans(locationTrans);
			setTranLatitude(tranLatitude);
			setTranLongitude(tranLongitude);
		}
	}

	public Layout_Template_Location(Context context, String latitude,
			String longitude, boolean isOffsetted, boolean locationable) {
		this(context, latitude, longitude, isOffsetted);

		// The cast throws ClassCastException unless context is an Activity.
		this.act = (Activity) context;
		setLocationable(locationable);
	}

	public void setLocationable(boolean locationable) {
		this.locationable = locationable;
		if (locationable) {
			btn_location.setVisibility(View.VISIBLE);
		} else {
			btn_location.setVisibility(View.GONE);
		}
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
		txv_latitude.setText("纬度：" + latitude);
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
		txv_longitude.setText("经度：" + longitude);
	}

	@Override
	public String getResult() {
		// Returns null only when the button is enabled and both strings are empty; otherwise it
		// joins them, so "30.5" and "114.3" give "30.5,114.3", and a non-locationable widget with
		// nothing set gives ",".
		return locationable
				&& TextUtils.isEmpty(latitude)
				&& TextUtils.isEmpty(longitude) ? null : new StringBuilder(
				String.valueOf(latitude)).append(",").append(longitude)
				.toString();
	}

	@Override
	public boolean isAvailable() {
		// When locationable, both strings must be non-empty; in every case neither may start with
		// "0", so "0.0" or "0.52" fails while "-0.5" passes, and with locationable false and empty
		// strings the result is true.
		return (!locationable || (!TextUtils.isEmpty(latitude) && !TextUtils
				.isEmpty(longitude)))
				&& !latitude.startsWith("0")
				&& !longitude.startsWith("0");
	}

	@Override
	public String unAvailableMsg() {
		return "您尚未执行定位任务";
	}

	public boolean isOffsetted() {
		return isOffsetted;
	}

	class Btn_LocationClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			new LocationTask().execute(0);
		}
	}

	class LocationTask extends CTSILocation {

		public LocationTask() {
			// The first argument converts the location time setting from seconds to milliseconds,
			// so 30 becomes 30000.
			super(mContext,
					(P.getInstance(mContext).getLocationTime()) * 1000, 3);
		}

		@Override
		public boolean useNetwork() {
			return true;
		}

		@Override
		public void onLocationStart() {
			showSpinnerDialog("开始进行定位...");
			// Adds a usage record tagged by the hosting screen; any other context records nothing.
			if (mContext instanceof Activity_TaskDetails) {
				RecordOperation.addRecord(mContext, "task_location");
			} else if (mContext instanceof Activity_DailyRecordDetails) {
				RecordOperation.addRecord(mContext, "work_location");
			}
		}

		@Override
		public void onGpsTimeout(String message) {
			// useNetwork always returns true here, so this message is always shown.
			if (useNetwork()) {
				showSpinnerDialog("GPS定位失败，执行网络定位");
			}
		}

		@Override
		public void onRealTimeLocationTimeout(LocationInfo locationInfo) {

		}

		@Override
		public void onSingleLocationTimeout(String message) {
			dismissSpinnerDialog();
			getDefaultApplication().showToast("定位失败");
		}

		@Override
		public void satelliteStatus(int satelliteCount, String gsInfo) {
			// Reports of zero satellites leave the current dialog text unchanged.
			if (satelliteCount > 0) {
				showSpinnerDialog("搜索卫星：" + satelliteCount + "颗");
			}
		}

		@Override
		public void catchException(String message) {
			dismissSpinnerDialog();
			getDefaultApplication().showToast("定位失败：" + message);
		}

		@Override
		public void onLocationResult(LocationInfo locationInfo) {
			Location location = locationInfo.getLocation();

			// The raw fix is shown and stored at once; the converted position arrives later
			// through OffsetSelfLocationListener.
			setLatitude(String.valueOf(location.getLatitude()));
			setLongitude(String.valueOf(location.getLongitude()));

			// Only the provider name "basestate" switches correction on, and nothing here switches
			// it back off.
			if (location.getProvider().equals("basestate")) {
				isOffsetted = true;
			}

			OffsetSelfLocationListener listner = new OffsetSelfLocationListener();
			double lon = location.getLongitude();
			double lat = location.getLatitude();
			// 偏移纠正
			Log.e("onLocationResult", lon + ":" + lat);
			OffsetLocationThread thread = new OffsetLocationThread(mContext,
					lat, lon, OffsetLocationThread.TYPE_POI, isOffsetted, listner);
			// The offset lookup runs on its own thread, off the UI thread; its listener hands
			// what it shows back to baseHandler.
			thread.start();

			// The dialog closes and the success toast shows without waiting for the offset lookup,
			// so the info label can change afterwards.
			dismissSpinnerDialog();
			getDefaultApplication().showToast("定位完成");
		}
	}

	class OffsetSelfLocationListener implements OffsetLocationListener {

		@Override
		public void OnSuccess(final OffsetLocationResult result) {
			// Called on the lookup's thread; the view is set on the UI thread.
			baseHandler.post(new Runnable() {
				@Override
				public void run() {
					// The converted coordinates are stored before the listener is attached, so a
					// click opens the map at the new position.
					setLocationTrans(result.toString());
					setTranLongitude(result.getLongitude());
					setTranLatitude(result.getLatitude());

					SpannableString ss = new SpannableString("定位信息："
							+ getLocationTrans());
					URLSpan span = new URLSpan("");
					ss.setSpan(span, 5, ss.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					tvLocationInfo.setText(ss);
					tvLocationInfo.setOnClickListener(showMapClickListener);
				}
			});
		}

		@Override
		public void OnAddressedFailed(OffsetLocationResult result) {
			// This and the timeout, offset and protocol failures only log; the label and map
			// target keep their previous values.
			Log.e("OffsetLocation", "OnAddressedFailed");
		}

		@Override
		public void OnOffsetFailed() {
			Log.e("OffsetLocation", "OnOffsetFailed");
		}

		@Override
		public void OnPrev() {
			Log.e("OffsetLocation", "Onprev");
			baseHandler.post(new Runnable() {
				@Override
				public void run() {
					// Detaches the map link so a click does nothing until a later OnSuccess
					// reattaches it; the old text stays visible.
					tvLocationInfo.setOnClickListener(null);
				}
			});
		}

		@Override
		public void OnTimeout() {
			Log.e("OffsetLocation", "OnTimeout");
		}

		@Override
		public void OnProtocolError() {
			Log.e("OffsetLocation", "OnProtocolError");
		}
	}

	/**
	 * Field initializers run before any constructor body, so this listener already exists when the
	 * nine-argument constructor attaches it.
	 */
	private OnClickListener showMapClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// act is null only when the nine-argument constructor was given null.
			if (act != null) {
				Activity_Map.ShowPositon(act, getTranLatitude(),
						getTranLongitude());
			}
		}
	};
}
