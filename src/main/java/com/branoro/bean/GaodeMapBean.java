/*
 * Serves location and place requests from the platform LocationManager and Geocoder. location
 * takes a fix, which is the last known one only while startUpdatingLocation's listener runs and
 * otherwise the next update. address then turns that fix into a place and reports it through the
 * callback. poiSearch geocodes a keyword, and answerPois sorts the matches by distance from the
 * given point and returns one page as JSON. The updating field is shared state:
 * startUpdatingLocation sets it, stopUpdatingLocation clears it, and location reads it.
 */
package com.branoro.bean;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.branoro.common.log.FxLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Locating and place search of the map plug-in. The AMap SDK these calls were made for is not
 * served: they run on Android's LocationManager (a network or GPS fix) and Geocoder (the address
 * of a fix, the places matching a keyword). The address has no AMap city code: "cityCode" carries
 * the postal code.
 */
@EBean(scope = EBean.Scope.Singleton)
public class GaodeMapBean extends BaseBean {
    /** The places asked of the geocoder for a search, whichever page is wanted. */
    private static final int MAX_PLACES = 50;

    /**
     * Set in afterInject; both services need context, so they are null before that.
     */
    private LocationManager locationManager;
    private Geocoder geocoder;
    /**
     * Not null only while continuous updates are registered; location trusts getLastKnownLocation
     * only then.
     */
    private LocationListener updating;

    public interface LocationOnceCallBack {
        void onResult(double longitude, double latitude, String address, String province, String city,
                      String cityCode, String district, String street);

        void onFail();
    }

    public interface POICallBack {
        void onResult(String json);
    }

    /** Receives fixes and does nothing with them (the running updates keep the last fix fresh). */
    private static class Fixes implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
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
    }

    @Override
    @AfterInject
    protected void afterInject() {
        super.afterInject();
        // super.afterInject runs first, as BaseBean asks, and context is already set when the
        // services are fetched.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    private String provider() {
        // The network provider is checked before GPS and the first enabled one wins; when neither
        // is on, null makes location fail and startUpdatingLocation do nothing.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                return provider;
            }
        }
        return null;
    }

    /**
     * One fix and its address: the last fix while updates run, else the next one.
     */
    public void location(final LocationOnceCallBack callBack) {
        String provider = provider();
        if (provider == null) {
            callBack.onFail();
            return;
        }
        try {
            // With no updates running, the last known fix is not used and a fresh one is requested
            // instead.
            Location last = updating != null ? locationManager.getLastKnownLocation(provider) : null;
            if (last != null) {
                address(last, callBack);
                return;
            }
            // With zero time and distance the first fix is delivered as soon as the provider has
            // one; until then neither onResult nor onFail is called.
            locationManager.requestLocationUpdates(provider, 0, 0, new Fixes() {
                @Override
                public void onLocationChanged(Location location) {
                    // The listener unregisters itself before resolving the address, so only the
                    // first fix reaches the callback.
                    locationManager.removeUpdates(this);
                    address(location, callBack);
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Thrown when location permission is missing; it is reported as a failure.
            FxLog.e(e.getMessage());
            callBack.onFail();
        }
    }

    @Background
    void address(Location location, LocationOnceCallBack callBack) {
        try {
            // Only one match is asked for, and that first address fills every field.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                callBack.onFail();
                return;
            }
            Address a = addresses.get(0);
            // Longitude comes before latitude, as LocationOnceCallBack declares, and the postal
            // code fills the cityCode slot.
            callBack.onResult(location.getLongitude(), location.getLatitude(), a.getAddressLine(0), a.getAdminArea(),
                    a.getLocality(), a.getPostalCode(), a.getSubLocality(), a.getThoroughfare());
        } catch (Exception e) {
            // This also catches an exception thrown by onResult itself, and in that case onFail
            // follows onResult.
            FxLog.e(e.getMessage());
            callBack.onFail();
        }
    }

    public void startUpdatingLocation(long interval) {
        // Stopping first keeps at most one continuous listener registered.
        stopUpdatingLocation();
        String provider = provider();
        if (provider != null) {
            updating = new Fixes();
            try {
                // interval is the least time between updates in milliseconds; the distance filter
                // is zero.
                locationManager.requestLocationUpdates(provider, interval, 0, updating, Looper.getMainLooper());
            } catch (SecurityException e) {
                FxLog.e(e.getMessage());
                // Cleared on failure so that location does not trust a last fix that nothing
                // refreshes.
                updating = null;
            }
        }
    }

    public void stopUpdatingLocation() {
        if (updating != null) {
            locationManager.removeUpdates(updating);
            updating = null;
        }
    }

    /**
     * Page {@code page} (from 0) of the places matching the keyword, nearest to the given point
     * first, as a JSON array of objects (name, address, longitude, latitude, province, city,
     * citycode, district, street). Every page is cut from the same nearest-first list of at most
     * MAX_PLACES places, so that pages neither overlap nor skip.
     */
    @Background
    public void poiSearch(String keyword, final int pageSize, final int page, final double latitude,
                          final double longitude, String cityCode, final POICallBack callBack) {
        // From API 33 the geocoder answers through a listener; older versions use the blocking
        // call. Both paths end in answerPois, and an error yields an empty page.
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(keyword, MAX_PLACES, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    answerPois(addresses, pageSize, page, latitude, longitude, callBack);
                }

                @Override
                public void onError(String message) {
                    FxLog.e(message);
                    answerPois(null, pageSize, page, latitude, longitude, callBack);
                }
            });
        } else {
            List<Address> addresses = null;
            try {
                // On an exception addresses stays null, and the caller gets "[]".
                addresses = geocoder.getFromLocationName(keyword, MAX_PLACES);
            } catch (Exception e) {
                FxLog.e(e.getMessage());
            }
            answerPois(addresses, pageSize, page, latitude, longitude, callBack);
        }
    }

    private void answerPois(List<Address> found, int pageSize, int page, final double latitude,
                            final double longitude, POICallBack callBack) {
        // A copy is sorted so the geocoder's list is left as it was; a null list becomes empty.
        List<Address> places = found == null ? new ArrayList<Address>() : new ArrayList<>(found);
        Collections.sort(places, new Comparator<Address>() {
            @Override
            public int compare(Address a, Address b) {
                // Distances are in metres and are worked out again on each comparison; ascending
                // order puts the nearest first.
                return Float.compare(distance(a), distance(b));
            }

            private float distance(Address a) {
                float[] result = new float[1];
                Location.distanceBetween(latitude, longitude, a.getLatitude(), a.getLongitude(), result);
                return result[0];
            }
        });
        JSONArray json = new JSONArray();
        try {
            // The window is [page*pageSize, (page+1)*pageSize): pageSize 10 and page 2 take
            // indices 20 to 29, with 25 places only 20 to 24, and any window starting at 50 or
            // beyond is empty.
            for (int i = page * pageSize; i < places.size() && i < (page + 1) * pageSize; i++) {
                Address a = places.get(i);
                JSONObject poi = new JSONObject();
                poi.put("name", a.getFeatureName());
                poi.put("address", a.getAddressLine(0));
                poi.put("longitude", a.getLongitude());
                poi.put("latitude", a.getLatitude());
                poi.put("province", a.getAdminArea());
                poi.put("city", a.getLocality());
                poi.put("citycode", a.getPostalCode());
                poi.put("district", a.getSubLocality());
                // An absent part is a null value and leaves its key out of the object.
                poi.put("street", a.getThoroughfare());
                json.put(poi);
            }
        } catch (JSONException e) {
            // Objects already added stay in the array, so a failure can return a shorter page.
            FxLog.e(e.getMessage());
        }
        // Called once per search, with "[]" when nothing matched.
        callBack.onResult(json.toString());
    }
}
