/*
 * Reacts to broadcasts on behalf of NetworkLocator. In cached-only mode with permissions, during
 * stage 2 it reschedules finishing message 5 on the handler. Once a Wi-Fi scan has started and the
 * state extra says enabling, it instead finishes the scan through the locator. Otherwise, when the
 * state extra says enabled, it starts a scan and waits for results, then stores them as JSON in
 * the locator's cells. It then unregisters the locator's receiver and, outside cached-only mode,
 * calls onComplete.
 */
package cn.jpush.android.cell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import cn.jpush.android.util.Logger;

import java.util.List;

final class WifiScanReceiver extends BroadcastReceiver {

	private static final String[] STRINGS;

	final NetworkLocator locator;

	/**
	 * Package-visible entry that ignores its byte argument and delegates to the private
	 * constructor.
	 */
	WifiScanReceiver(NetworkLocator locator, byte ignored) {
		this(locator);
	}

	private WifiScanReceiver(NetworkLocator locator) {
		this.locator = locator;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (this.locator.cachedOnly
				&& NetworkLocator.hasPermissions(this.locator.context)) {
			if (this.locator.stage == 2) {
				String action = intent.getAction();
				if (STRINGS[2].equals(action)) {
					// Any pending finish is cancelled first so only one message 5 stays queued.
					// More than 4000 ms after the locator's start time the finish is delayed 4000
					// ms; sooner than that it is sent at once.
					this.locator.handler.removeMessages(5);
					if (System.currentTimeMillis() - this.locator.startTime > 4000L) {
						this.locator.handler.sendEmptyMessageDelayed(5, 4000L);
					} else {
						this.locator.handler.sendEmptyMessage(5);
					}
				} else if (this.locator.wifiScanStarted) {
					String action2 = intent.getAction();
					if (STRINGS[0].equals(action2)
							&& intent.getIntExtra(STRINGS[1],
									WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_ENABLING) {
						this.locator.active = true;
						NetworkLocator.finishScan(this.locator, false);
						Logger.logInfo();
					}
				}
			}
		} else if (intent.getIntExtra(STRINGS[1], WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_ENABLED) {
			boolean startScan = this.locator.wifiScanner.getWifiManager().startScan();
			long startTime = System.currentTimeMillis();
			// polls for scan results for up to ten seconds
			while (startScan
					&& intent.getIntExtra(STRINGS[1], WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_ENABLED) {
				try {
					List<ScanResult> results = this.locator.wifiScanner
							.getWifiManager().getScanResults();
					if (results == null || results.size() == 0) {
						// After 10000 ms with no results, the current and possibly empty scan JSON
						// is stored anyway.
						if (System.currentTimeMillis() - startTime > 10000L) {
							this.locator.cells = this.locator.wifiScanner.scanToJson();
							this.locator.context.unregisterReceiver(this.locator.receiver);
							if (!this.locator.cachedOnly) {
								this.locator.onComplete();
								return;
							}
							return;
						}
						continue;
					}
				} catch (Exception e) {
					Logger.logException();
					this.locator.context.unregisterReceiver(this.locator.receiver);
					if (!this.locator.cachedOnly) {
						this.locator.onComplete();
					}
					return;
				}
				this.locator.cells = this.locator.wifiScanner.scanToJson();
				this.locator.context.unregisterReceiver(this.locator.receiver);
				if (!this.locator.cachedOnly) {
					this.locator.onComplete();
				}
				startScan = false;
			}
		}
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
					key = 74;
					break;
				case 1:
					key = 63;
					break;
				case 2:
					key = 5;
					break;
				case 3:
					key = 118;
					break;
				default:
					key = 12;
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
