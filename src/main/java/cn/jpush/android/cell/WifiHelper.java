/*
 * Wraps the system WifiManager to report whether Wi-Fi is on, and to turn the connected access
 * point plus the latest scan results into a JSON array of AccessPoint objects. scanToJson is the
 * entry point. It relies on scanAccessPoints, which returns an empty list when Wi-Fi is off.
 */
package cn.jpush.android.cell;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.jpush.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class WifiHelper {

	private static final String SERVICE_NAME;
	private WifiManager wifiManager;

	public WifiHelper(Context context) {
		this.wifiManager = (WifiManager) context.getSystemService(SERVICE_NAME);
	}

	/**
	 * The connected point, when connection info exists, goes first; scan entries with its BSSID
	 * are skipped so it appears once.
	 */
	private List<AccessPoint> scanAccessPoints() {
		List<AccessPoint> list = null;
		List<ScanResult> results;
		AccessPoint connected;

		if (!this.isWifiEnabled()) {
			list = new ArrayList<AccessPoint>();
		} else {
			WifiInfo info = this.wifiManager.getConnectionInfo();
			if (info != null) {
				String bssid = info.getBSSID();
				int rssi = info.getRssi();
				String SSID = info.getSSID();
				connected = new AccessPoint(this, bssid, rssi, SSID);
			} else {
				connected = null;
			}
			
			list = new ArrayList<AccessPoint>();
			if (connected != null) {
				list.add(connected);
			}
			results = this.wifiManager.getScanResults();
			if (results != null && results.size() > 0) {
				for (ScanResult res : results) {
					AccessPoint point = new AccessPoint(this, res);
					// the connected access point is already in the list
					if (connected == null || !point.bssid.equals(connected.bssid)) {
						list.add(point);
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Any exception from the manager is logged and reported as disabled.
	 */
	public final boolean isWifiEnabled() {
		try {
			return this.wifiManager.isWifiEnabled();
		} catch (Exception e) {
			Logger.logException();
		}

		return false;
	}
	
	
	/**
	 * Exposes the manager so WifiScanReceiver can start scans and read raw results.
	 */
	public final WifiManager getWifiManager() {
		return this.wifiManager;
	}
	/**
	 * On an exception the array built so far is returned, so callers may get a partial or empty
	 * array but never null.
	 */
	public final JSONArray scanToJson() { 
		JSONArray array = new JSONArray();
		try {
			List<AccessPoint> res = this.scanAccessPoints();
			for (AccessPoint ap : res) {
				array.put(ap.toJson());
			}
		} catch (Exception e) {
			Logger.logException();
		}
		
		return array;
	}

	static {
		char[] chars = "".toCharArray();
		int k = 0;
		// each character is XOR-ed with a five-value rolling key
		do {
			int key;
			switch (k % 5) {
			case 0:
				key = 25;
				break;
			case 1:
				key = 34;
				break;
			case 2:
				key = 89;
				break;
			case 3:
				key = 56;
				break;
			default:
				key = 66;
				break;
			}
			chars[k] = (char) (chars[k] ^ key);
			k++;
		} while (k < chars.length);
		SERVICE_NAME = new String(chars).intern();
	}
}
