/*
 * A singleton that keeps a TelephonyManager and, once onCreate is called, listens for
 * signal-strength and cell-location changes. Each signal change stores the EVDO dBm into
 * BaseInfo_Dbm. Each cell change builds a new BaseInfo_Cells from the GSM or CDMA cell location
 * and the network operator string, then publishes it through BaseInfo_Cells.setCellInfo for
 * LocationUtils and getCellsList to read. getProvider must run with a context before onCreate,
 * since that is where tel is set.
 */
package com.vallalor.android.location;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import java.util.List;

public class CtsiLocationProviderPlugin {

	private static CtsiLocationProviderPlugin locationProvider;
	private static TelephonyManager tel;
	/**
	 * The context is used only on the first call; later calls return the same instance and ignore
	 * their context.
	 */
	public static synchronized CtsiLocationProviderPlugin getProvider(Context context) {
		if (locationProvider == null) {
			// 初始化locationProvider
			locationProvider = new CtsiLocationProviderPlugin();
			// 初始化mTelephonyManager
			tel = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return locationProvider;
	}

	private CtsiLocationProviderPlugin() {
	}

	public void onCreate() {
		initStateInfoListener();
	}

	/** 注册状态监听器 */
	private void initStateInfoListener() {
		// Each onCreate call registers one more listener object.
		tel.listen(new DbmPhoneStateListener(),
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
						| PhoneStateListener.LISTEN_CELL_LOCATION
						| PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
	}


	private class DbmPhoneStateListener extends PhoneStateListener {
		/** 信号强度变动时被回调一次 */
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			// The EVDO reading is stored whatever the network type.
			BaseInfo_Dbm.getDBM().setValue(signalStrength.getEvdoDbm());
			super.onSignalStrengthsChanged(signalStrength);
		}

		/** 基站变动时被回调一次 */
		@Override
		public void onCellLocationChanged(CellLocation location) {
			super.onCellLocationChanged(location);
			try {
				BaseInfo_Cells cs = new BaseInfo_Cells();
				if (location instanceof GsmCellLocation) { // gsm网络
					// 强制转换
					GsmCellLocation gsmCell = (GsmCellLocation) location;
					// 设置网络类型
					cs.setType(LocationStatus.NETWORK_GSM);
					// 设置CID
					cs.setCid(gsmCell.getCid());
					// 设置LAC
					cs.setLac(gsmCell.getLac());
					
					// 获取邻区基站信息
					List<NeighboringCellInfo> infoLists = tel.getNeighboringCellInfo();
					// A null neighbour list leaves gsmCellList null, so getCellsList then returns
					// only the serving cell.
					if (infoLists != null) {
						cs.setGsmCellList(infoLists);
					}
					// 设置MNC: the digits after the MCC in the operator string; 0 when it has none.
					cs.setMnc(tel.getNetworkOperator().length() > 3
							? Integer.parseInt(tel.getNetworkOperator().substring(3)) : 0);
				}

				// 获取运营商信息
				String operator = tel.getNetworkOperator();

				Log.e("getNetworkOperator", tel.getNetworkOperator());
				// MCC is the operator string's first three digits; 460 when it has none.
				cs.setMcc(operator.length() >= 3 ? Integer.parseInt(operator.substring(0, 3)) : 460);



				// For CDMA, the base station id, network id and system id fill the cid, LAC and
				// MNC fields, and the raw base-station coordinates are stored unconverted.
				if (location instanceof CdmaCellLocation) {
					CdmaCellLocation cdmaCell = (CdmaCellLocation) location;
					int lng = cdmaCell.getBaseStationLongitude();
					int lat = cdmaCell.getBaseStationLatitude();
					

					
					// 设置网络类型
					cs.setType(LocationStatus.NETWORK_CDMA);
					// 设置CID
					cs.setCid(cdmaCell.getBaseStationId());
					// 设置LAC
					cs.setLac(cdmaCell.getNetworkId());
					// 设置原MNC
					cs.setMnc(cdmaCell.getSystemId());
					// 设置原经度
					cs.setLng(lng);
					// 设置原纬度
					cs.setLat(lat);
				}

				//保存cs 基站信息
				BaseInfo_Cells.setCellInfo(cs);

				System.gc();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
