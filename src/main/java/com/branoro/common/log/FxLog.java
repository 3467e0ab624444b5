package com.branoro.common.log;

import android.util.Log;

/**
 * The app's log: android.util.Log under one default tag, or under the caller's tag or class name.
 * A null message (e.getMessage() of many exceptions) is logged as "null" instead of failing.
 */
public class FxLog {

    public static final String TAG = "FxLog";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(Class<?> cls, String msg) {
        Log.d(cls.getSimpleName(), String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(Class<?> cls, String msg) {
        Log.i(cls.getSimpleName(), String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
