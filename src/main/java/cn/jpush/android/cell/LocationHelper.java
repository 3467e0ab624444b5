/*
 * Tracks the device position through LocationManager. startUpdates picks the best enabled
 * provider, seeds state from its last known fix and registers a listener, and updateLocation
 * stores latitude, longitude, fix time and a formatted text summary that callers read back.
 * stopUpdates must be given the same listener instance that was registered, which is why it is
 * held in a final field.
 */
package cn.jpush.android.cell;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import cn.jpush.android.util.Logger;

public final class LocationHelper {

	private static final String[] STRINGS;
	private Context context;
	private Location lastLocation;
	private String locationInfo;
	private long lastFixTime;
	private LocationManager locationManager;
	private final LocationListener listener = new LocationUpdateListener(this);
	public double latitude;
	public double longitude;

	public LocationHelper(Context context) {
		this.context = context;
		this.locationManager = (LocationManager) this.context
				.getSystemService(STRINGS[0]);
	}

	/**
	 * A null location, or any exception while formatting, leaves locationInfo as an empty string;
	 * coordinates and fix time already assigned before a failure are kept.
	 */
	final void updateLocation(Location location) {
		if (location != null) {
			try {
				this.latitude = location.getLatitude();
				this.longitude = location.getLongitude();
				this.lastFixTime = System.currentTimeMillis();
				// Five values are formatted: latitude, longitude, altitude, bearing and accuracy.
				this.locationInfo = String.format(STRINGS[1],
						Double.valueOf(this.latitude),
						Double.valueOf(this.longitude),
						Double.valueOf(location.getAltitude()),
						Float.valueOf(location.getBearing()),
						Float.valueOf(location.getAccuracy()));
				return;
			} catch (Exception e) {
				e.getMessage();
				Logger.logErrorMessage();
			}
		}

		this.locationInfo = "";
	}

	public final boolean isEnabled() {
		return this.locationManager.isProviderEnabled(STRINGS[2]);
	}

	public final void startUpdates() {
		Criteria criteria = new Criteria();
		// Accuracy 1 and power requirement 1 are Criteria.ACCURACY_FINE and Criteria.POWER_LOW.
		criteria.setAccuracy(1);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(1);
		String provider = this.locationManager.getBestProvider(criteria, true);
		// With no enabled provider nothing is registered and the stored fields stay as they were.
		if (provider == null) {
			return;
		}
		this.lastLocation = this.locationManager.getLastKnownLocation(provider);
		if (this.lastLocation != null) {
			this.updateLocation(this.lastLocation);
		}

		// Updates arrive at most every 2000 ms and only after 10 m of movement.
		this.locationManager.requestLocationUpdates(provider, 2000L, 10f,
				this.listener);
	}

	public final void stopUpdates() {
		this.locationManager.removeUpdates(this.listener);
	}

	/**
	 * Null until the first call reaches updateLocation.
	 */
	public final String getLocationInfo() {
		return this.locationInfo;
	}

	public final long getLastFixTime() {
		return this.lastFixTime;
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
					key = 79;
					break;
				case 1:
					key = 16;
					break;
				case 2:
					key = 94;
					break;
				case 3:
					key = 106;
					break;
				default:
					key = 31;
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
