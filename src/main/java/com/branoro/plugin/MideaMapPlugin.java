package com.branoro.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.branoro.bean.GaodeMapBean;
import com.branoro.bean.GaodeMapBean_;
import com.branoro.common.log.FxLog;
import com.branoro.common.util.PreferencesUtil;
import com.branoro.core.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaMapPlugin extends CordovaPlugin {
    /**
     * Holds the callback of the latest execute call. The navigation and startUpdatingLocation
     * branches report errors through it, while the location and getPois branches use the
     * callbackContext parameter captured by their listeners.
     */
    CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;
        final Activity activity = cordova.getActivity();
        boolean flag = true;

        if (action.equals("navTo")) {
            String appName = null;
            try {
                PackageManager packageManager = activity.getPackageManager();
                // The app's visible label is sent as sourceApplication; if the lookup fails,
                // appName stays null.
                appName = packageManager.getPackageInfo(activity.getPackageName(), 0)
                    .applicationInfo.loadLabel(packageManager).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // 目的地的经纬度和名称
            Double dLongitude = args.optDouble(0);
            // optDouble yields NaN for a missing or non-numeric argument, so the URI then carries
            // NaN for that coordinate.
            Double dLatitude = args.optDouble(1);
            String dName = "";
            // The destination name is optional and is read only when a third argument exists;
            // otherwise poiname is empty.
            if (args.length() > 2) {
                dName = args.getString(2);
            }

            // 通过高德地图导航
            try {
                // Arguments arrive as longitude then latitude, but the URI puts lat first. For
                // args [113.3, 23.1, "Office"] the URI ends with
                // poiname=Office&lat=23.1&lon=113.3&dev=0.
                String uri = String.format("androidamap://viewMap?sourceApplication=%s&poiname=%s&lat=%s&lon=%s&dev=0",
                    Uri.encode(appName), Uri.encode(dName), dLatitude, dLongitude);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Because the intent is tied to the Amap package, startActivity throws when that
                // app is not installed, and the catch below reports it as a failure.
                intent.setPackage("com.autonavi.minimap");
                activity.startActivity(intent);
            } catch (Exception e) {
                FxLog.e( e.getMessage());
                mCallbackContext.error(activity.getString(R.string.tips_baidumap_fail));
            }
        } else if (action.equals("navToWithFrom")) {
            String appName = null;
            try {
                PackageManager packageManager = activity.getPackageManager();
                appName = packageManager.getPackageInfo(activity.getPackageName(), 0)
                    .applicationInfo.loadLabel(packageManager).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // 目的地与出发地的经纬度
            Double dLongitude = args.optDouble(0);
            Double dLatitude = args.optDouble(1);
            // Arguments 0 to 3 are, in order, destination longitude, destination latitude, start
            // longitude and start latitude.
            Double sLongitude = args.optDouble(2);
            Double sLatitude = args.optDouble(3);

            String sName = "";
            String dName = "";
            // Both names are read only when exactly six arguments are given. With any other count
            // both stay empty; with five arguments the fifth is ignored.
            if (args.length() == 6) {
                sName = args.getString(4);
                dName = args.getString(5);
            }

            // 通过高德地图导航
            try {
                String uri = String.format(
                    "androidamap://route?sourceApplication=%s&slat=%s&slon=%s&sname=%s&dlat=%s&dlon=%s&dname=%s&dev=0&m=0&t=1",
                    Uri.encode(appName), sLatitude, sLongitude, Uri.encode(sName), dLatitude, dLongitude, Uri.encode(dName));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setPackage("com.autonavi.minimap");
                activity.startActivity(intent);
            } catch (Exception e) {
                FxLog.e( e.getMessage());
                mCallbackContext.error(activity.getString(R.string.tips_baidumap_fail));
            }
        } else if (action.equals("location")) {
            GaodeMapBean mapBean = GaodeMapBean_.getInstance_(cordova.getActivity());
            // The location result arrives later in a listener, so execute returns true at once and
            // the answer is sent asynchronously.
            mapBean.location(new GaodeMapBean.LocationOnceCallBack() {

                @Override
                public void onResult(double longitude, double latitude,
                                     String address, String province, String city,
                                     String cityCode, String district, String street) {
                    // A location fix without an address counts as a failure, so the saved location
                    // is sent instead if one exists.
                    if (!TextUtils.isEmpty(address)) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("longitude", longitude);
                            json.put("latitude", latitude);
                            json.put("address", address);
                            json.put("province", province);
                            json.put("city", city);
                            json.put("citycode", cityCode);
                            json.put("district", district);
                            json.put("street", street);
                            //保存定位在Preferences
                            PreferencesUtil.setValue(activity, "MideaMapPluginLocation", json.toString());
                            if (callbackContext != null) {
                                callbackContext.success(json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handldFetchLocationFaild(activity, callbackContext);
                        }
                    }else {
                        handldFetchLocationFaild(activity, callbackContext);
                    }
                }

                @Override
                public void onFail() {
                    handldFetchLocationFaild(activity, callbackContext);
                }
            });
        } else if ("startUpdatingLocation".equals(action)) {
            try {
                // Defaults to 2000 when no argument is given; a non-numeric first argument makes
                // optLong return 0.
                long interval = 2000;
                if (args.length() > 0) {
                    interval = args.optLong(0);
                }
                GaodeMapBean mapBean = GaodeMapBean_.getInstance_(cordova.getActivity());
                mapBean.startUpdatingLocation(interval);
                // Success is sent once, when updates start, not for each new location.
                mCallbackContext.success();
            } catch (Exception e) {
                FxLog.e(e.getMessage());
                mCallbackContext.error(e.getMessage());
            }
        } else if ("stopUpdatingLocation".equals(action)) {
            try {
                GaodeMapBean mapBean = GaodeMapBean_.getInstance_(cordova.getActivity());
                mapBean.stopUpdatingLocation();
            } catch (Exception e) {
                FxLog.e(e.getMessage());
            }
        } else if ("getPois".equals(action)) {
            try {
                // Arguments by position are keyword, page size, current page, centre latitude,
                // centre longitude and city code; missing ones become an empty string, 0 or NaN.
                String keyWord = args.optString(0);
                int pageSize = args.optInt(1);
                int currentPage = args.optInt(2);
                double aroundLatitude = args.optDouble(3);
                double aroundLongitude = args.optDouble(4);
                String cityCode = args.optString(5);
                GaodeMapBean mapBean = GaodeMapBean_.getInstance_(cordova.getActivity());
                mapBean.poiSearch(keyWord, pageSize, currentPage,
                    aroundLatitude, aroundLongitude, cityCode,
                    new GaodeMapBean.POICallBack() {

                        @Override
                        public void onResult(String json) {
                            // The search result is passed on as the string the listener received,
                            // without being parsed here.
                            callbackContext.success(json);
                        }
                    });
            } catch (Exception e) {
                FxLog.e(e.getMessage());
                callbackContext.error(e.getMessage());
            }
        } else {
            // Unknown actions return false, so Cordova reports an invalid action to the caller.
            flag = false;
        }

        return flag;
    }

    private void handldFetchLocationFaild(final Activity activity, CallbackContext callbackContext) {
        //没有获取到地址信息，先读缓存,没有则返回错误信息给h5
        String locationStr = PreferencesUtil.getValue(activity, "MideaMapPluginLocation", "");
        // A saved location is sent as a normal success, so the page cannot tell it from a fresh
        // fix; only an empty cache produces the localized error.
        if (!TextUtils.isEmpty(locationStr)) {
            try {
                JSONObject json = new JSONObject(locationStr);
                if (callbackContext != null) {
                    callbackContext.success(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (callbackContext != null) {
                callbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_location_fail));
            }
        }
    }
}
