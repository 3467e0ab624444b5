// Stand-in for the Umeng analytics SDK's MobclickAgent (not served by any registry here): the web
// screens report a module's events with a value; with no analytics service to send them to, each
// event is written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        Log.i(TAG, eventId + " " + map + " value=" + value);
    }
}
