/*
 * Binder stub that gives plugins map features. toNav and toNavWithFrom hand coordinates to an
 * external navigation app through an intent URI. getLocation and getPois instead ask mapBean
 * asynchronously and push the results to every registered IMapCallback rather than returning them.
 * A client must call registerCallback before requesting a location or a POI list, or no one
 * receives the result. The callback list is created in init after injection, so it is null until
 * that has run.
 */
package com.branoro.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branoro.bean.ApplicationBean;
import com.branoro.bean.GaodeMapBean;
import com.branoro.common.log.FxLog;
import com.branoro.core.R;
import com.branoro.plugin.aidl.IMapCallback;
import com.branoro.plugin.aidl.IMideaMap;
import com.branoro.plugin.aidl.LocationInfo;

import java.lang.reflect.Type;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * 地图api实现
 */
@EBean
public class IMideaMapImpl extends IMideaMap.Stub {

	/**
	 * Used to look up this app's label and to start activities. It is not necessarily an Activity.
	 */
	@RootContext
	Context context;

	@Bean
	ApplicationBean applicationBean;

	@Bean
	GaodeMapBean mapBean;

	// 定义RemoteCallbackList
	private RemoteCallbackList<IMapCallback> callbacks;

	/**
	 * Returns the live list. Any broadcast made on it must not overlap with the broadcasts in
	 * notifyLocation and notifyPois, since RemoteCallbackList allows only one broadcast at a time.
	 */
	public RemoteCallbackList<IMapCallback> getCallbacks() {
		return callbacks;
	}

	/**
	 * Runs once the injected fields are set. Each call replaces the list, which drops every
	 * earlier registration.
	 */
	@AfterInject
	void init() {
		callbacks = new RemoteCallbackList<IMapCallback>();
	}

	@Override
	public void toNav(double longitude, double latitude, String title)
			throws RemoteException {
		// The app label is sent as the source-application parameter. It stays null if the package
		// lookup fails.
		String appNameStr = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			appNameStr = pi.applicationInfo.loadLabel(pm).toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			// The URI puts latitude before longitude. For example, toNav(116.4, 39.9, "X")
			// produces "...&poiname=X&lat=39.9&lon=116.4&dev=0", with the label and title
			// URI-encoded.
			String uri = String.format(
					"androidamap://viewMap?sourceApplication=%s&poiname=%s&lat=%s&lon=%s&dev=0", Uri.encode(appNameStr),
					Uri.encode(title), latitude, longitude);
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(uri));

			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Restricting the intent to one package means that startActivity throws
			// ActivityNotFoundException when that app is missing. The catch below turns this into
			// a toast.
			intent.setPackage("com.autonavi.minimap");
			// Required because starting an activity from a Context that is not an Activity needs a
			// new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent); // 启动调用

		}  catch (Exception e) {
			// Failures are only logged and shown as a toast. The remote caller gets no error.
			FxLog.e(e.getMessage());
			applicationBean.showToast(R.string.tips_baidumap_fail);
		}
	}

	@Override
	public void toNavWithFrom(double longitudeTo, double latitudeTo,
			double longitudeFrom, double latitudeFrom, String title)
			throws RemoteException {

		String appNameStr = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			appNameStr = pi.applicationInfo.loadLabel(pm).toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			// Builds a route from the start point to the destination. The start name is left empty
			// and only the destination name is encoded. For example, from (116.3, 39.8) to (116.4,
			// 39.9) gives "slat=39.8&slon=116.3&sname=&dlat=39.9&dlon=116.4".
			String uri = String
					.format("androidamap://route?sourceApplication=%s&slat=%s&slon=%s&sname=%s&dlat=%s&dlon=%s&dname=%s&dev=0&m=0&t=1",
							Uri.encode(appNameStr), latitudeFrom, longitudeFrom, "",
							latitudeTo, longitudeTo, Uri.encode(title));
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(uri));

			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setPackage("com.autonavi.minimap");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent); // 启动调用
		} catch (Exception e) {
			FxLog.e(e.getMessage());
			applicationBean.showToast(R.string.tips_baidumap_fail);
		}
	}

	@Override
	public void getLocation() throws RemoteException {
		// Returns at once, and the location arrives later through notifyLocation.
		mapBean.location(new GaodeMapBean.LocationOnceCallBack() {

			@Override
			public void onResult(double longitude, double latitude,
					String address, String province, String city,
					String citycode, String district, String street) {
				// Results with an empty address are dropped, and onFail does nothing, so a failed
				// lookup notifies no one.
				if (!TextUtils.isEmpty(address)) {
					LocationInfo info = new LocationInfo();
					info.setLongitude(longitude);
					info.setLatitude(latitude);
					info.setAddress(address);
					info.setProvince(province);
					info.setCity(city);
					info.setCitycode(citycode);
					info.setDistrict(district);
					info.setStreet(street);
					notifyLocation(info);
				}
			}

			@Override
			public void onFail() {

			}
		});
	}

	@Override
	public void getPois(String search, int pageSize, int pageIndex,
			double locLatitude, double locLongitude, String city) {
		mapBean.poiSearch(search, pageSize, pageIndex, locLatitude,
				locLongitude, city, new GaodeMapBean.POICallBack() {

					@Override
					public void onResult(String strJson) {
						// The JSON is read as an array of LocationInfo objects, and an empty or
						// null string is skipped. Every registered client receives the list, not
						// only the caller.
						if (!TextUtils.isEmpty(strJson)) {
							Type type = new TypeToken<LocationInfo[]>() {
							}.getType();
							LocationInfo[] pois = new Gson().fromJson(strJson,
									type);
							notifyPois(pois);
						}
					}
				});
	}

	@Override
	public void registerCallback(IMapCallback cb) throws RemoteException {
		// RemoteCallbackList drops a callback by itself when its client's process dies, so no
		// cleanup is needed here.
		callbacks.register(cb);
	}

	@Override
	public void unregisterCallback(IMapCallback cb) throws RemoteException {
		callbacks.unregister(cb);
	}

	private void notifyLocation(LocationInfo info) {
		// Each beginBroadcast must be followed by finishBroadcast, otherwise the next broadcast
		// fails. A RemoteException from one client is logged, and the remaining clients are still
		// notified.
		int n = callbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				callbacks.getBroadcastItem(i).onLocation(info);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		callbacks.finishBroadcast();
	}

	private void notifyPois(LocationInfo[] pois) {
		// Follows the same begin, loop and finish pairing as notifyLocation, delivering the POI
		// array to every registered client.
		int n = callbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				callbacks.getBroadcastItem(i).onPois(pois);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		callbacks.finishBroadcast();
	}

}
