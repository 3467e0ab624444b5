/*
 * Holds one Wi-Fi access point seen by WifiHelper, built either from a scan result or from
 * explicit connection values. Instances sort strongest signal first, are equal when BSSID and
 * signal level match, and serialise to a three-field JSON object.
 */
package cn.jpush.android.cell;

import android.net.wifi.ScanResult;

import cn.jpush.android.util.Logger;

import org.json.JSONObject;

public final class AccessPoint implements Comparable {

	private static final String[] STRINGS;
	final WifiHelper owner;
	public final String bssid;
	public final int rssi;
	public final String ssid;

	public AccessPoint(WifiHelper owner, ScanResult result) {
		super();
		this.owner = owner;
		this.bssid = result.BSSID;
		this.rssi = result.level;
		this.ssid = result.SSID;
	}

	public AccessPoint(WifiHelper owner, String bssid, int rssi, String ssid) {
		super();
		this.owner = owner;
		this.bssid = bssid;
		this.rssi = rssi;
		this.ssid = ssid;
	}

	/**
	 * Writes the BSSID, the signal level and a constant 0 under three keys; the SSID and owner are
	 * left out, and a failed put is logged while the partly filled object is still returned.
	 */
	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(STRINGS[2], this.bssid);
			json.put(STRINGS[1], this.rssi);
			json.put(STRINGS[0], 0);
		} catch (Exception e) {
			Logger.logException();
		}

		return json;
	}

	/**
	 * Sorts by descending rssi: this at -50 and other at -70 give -70 - (-50) = -20, so the
	 * stronger point comes first.
	 */
	@Override
	public final int compareTo(Object o) {
		return ((AccessPoint)o).rssi - this.rssi;
	}

	/**
	 * SSID is ignored here, matching hashCode, which mixes the same two fields.
	 */
	@Override
	public final boolean equals(Object o) {
		boolean result = true;
		if (o != this) {
			if (o instanceof AccessPoint) {
				AccessPoint point = (AccessPoint)o;
				if (point.rssi == rssi && point.bssid.equals(bssid)) {
					return result;
				}
			}
			result = false;
		}
		return result;
	}

	@Override
	public final int hashCode() {
		return this.rssi ^ this.bssid.hashCode();
	}

	static {
		String[] strings = { "", "", "" };
		for (int n = 0; n < strings.length; n++) {
			char[] chars = strings[n].toCharArray();
			int k = 0;
			// each character is XOR-ed with a five-value rolling key
			do {
				int key;
				switch (k % 5) {
				case 0:
					key = 97;
					break;
				case 1:
					key = 41;
					break;
				case 2:
					key = 30;
					break;
				case 3:
					key = 99;
					break;
				default:
					key = 72;
					break;
				}
				chars[k] = (char) (chars[k] ^ key);
				k++;
			} while (k < chars.length);
			strings[n] = new String(chars).intern();
		}
		STRINGS = strings;
	}
}
