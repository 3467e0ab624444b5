/*
 * Android service that returns one of four injected binder objects, chosen by the action of the
 * binding intent. Each action is the app package name plus a fixed suffix.
 */
package com.branoro.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.branoro.common.config.URL;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;

/**
 * 根据绑定的 action 返回对应的 IBinder
 *
 */
@EService
public class MideaPluginService extends Service {

	@Bean IMideaUserImpl mideaUser;
	@Bean IMideaCommonImpl mideaCommon;
	@Bean IMideaMapImpl mideaMap;
	@Bean IMideaBarcodeImpl mideaBarcode;

	@Override
	public IBinder onBind(Intent intent) {
		// A null intent, or an action that matches none of the four names, falls through to null,
		// so the bind gets no binder.
		if (intent != null) {
			if (intent.getAction().equals(URL.APP_PACKAGENAME + ".MideaUser")) {
			    return mideaUser;
            } else if (intent.getAction().equals(URL.APP_PACKAGENAME + ".MideaCommon")) {
                return mideaCommon;
            } else if (intent.getAction().equals(URL.APP_PACKAGENAME + ".MideaMap")) {
                return mideaMap;
            } else if (intent.getAction().equals(URL.APP_PACKAGENAME + ".MideaBarcode")) {
                return mideaBarcode;
            }
		}

		return null;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the service is destroyed, the map binder's callback collection is killed if it
        // exists.
        if (mideaMap.getCallbacks() != null) {
            mideaMap.getCallbacks().kill();
        }
    }
}
