/*
 * Both methods open the same default preferences on each call, so a value set under a key is read
 * back by that key.
 */
package com.branoro.common.util;

import android.content.Context;
import android.preference.PreferenceManager;

/** Plain values in the app's default SharedPreferences. */
public class PreferencesUtil {

    public static void setValue(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getValue(Context context, String key, String defValue) {
        // defValue comes back when the key is absent.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }
}
