package com.branoro.common.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfoUtil {

    /** The device's id as the feedback sends it: the Android id, "" when there is none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
