package standin;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's radios as every context of the app sees them: Robolectric keeps the SIM,
 * the IMEI and the Wi-Fi scan per TelephonyManager and WifiManager instance, and a context it did
 * not build itself (a tab's activity) gets empty ones, while a phone has one SIM for all. Device sets
 * them; a phone with Wi-Fi on and nothing in range lists no access points (Robolectric: null).
 * Registered in src/test/resources/robolectric.properties.
 */
public class PhoneStandIn {

	static String imsi;
	static String imei;

	@Implements(TelephonyManager.class)
	public static class Sim extends ShadowTelephonyManager {
		@Implementation
		protected String getSubscriberId() {
			return imsi != null ? imsi : super.getSubscriberId();
		}

		@Implementation
		protected String getDeviceId() {
			return imei != null ? imei : super.getDeviceId();
		}

		@Resetter
		public static void reset() {
			ShadowTelephonyManager.reset();
			imsi = null;
			imei = null;
		}
	}

	@Implements(WifiManager.class)
	public static class Wifi extends ShadowWifiManager {
		@Implementation
		protected List<ScanResult> getScanResults() {
			List<ScanResult> results = super.getScanResults();
			return results != null ? results : new ArrayList<ScanResult>();
		}
	}
}
