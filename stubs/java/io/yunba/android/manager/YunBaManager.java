// Stand-in for the YunBa push SDK's YunBaManager (MQTT push; the SDK is not served by any public
// registry). It keeps the connection state, alias and subscribed topics in the app's preferences,
// answers paho's IMqttActionListener on the main thread and broadcasts the connect and disconnect
// actions. A push reaches the app as the SDK delivers it: a broadcast of MESSAGE_RECEIVED_ACTION
// (category: the app's package) with the payload in MQTT_MSG, which a run or test sends.
package io.yunba.android.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttToken;

public class YunBaManager {

    public static final String MESSAGE_RECEIVED_ACTION = "io.yunba.android.MESSAGE_RECEIVED_ACTION";

    public static final String MESSAGE_CONNECTED_ACTION = "io.yunba.android.MESSAGE_CONNECTED_ACTION";

    public static final String MESSAGE_DISCONNECTED_ACTION = "io.yunba.android.MESSAGE_DISCONNECTED_ACTION";

    public static final String PRESENCE_RECEIVED_ACTION = "io.yunba.android.PRESENCE_RECEIVED_ACTION";

    /** The message text of a MESSAGE_RECEIVED_ACTION broadcast. */
    public static final String MQTT_MSG = "message";

    private static final String PREFS = "yunba_stub";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void start(Context context) {
        resume(context);
    }

    public static void stop(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
        broadcast(context, MESSAGE_DISCONNECTED_ACTION);
    }

    public static boolean isStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static void resume(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
        broadcast(context, MESSAGE_CONNECTED_ACTION);
    }

    public static void setAlias(Context context, String alias, IMqttActionListener listener) {
        Exception error = stopped(context);
        if (error == null && TextUtils.isEmpty(alias)) {
            error = new IllegalArgumentException("empty alias");
        }
        if (error == null) {
            prefs(context).edit().putString("alias", alias).apply();
        }
        answer(listener, error);
    }

    /** Adds the topics to the ones this device is subscribed to. */
    public static void subscribe(Context context, String[] topics, IMqttActionListener listener) {
        Exception error = stopped(context);
        if (error == null) {
            Set<String> subscribed = new LinkedHashSet<String>(prefs(context).getStringSet("topics", new LinkedHashSet<String>()));
            for (String topic : topics) {
                if (!TextUtils.isEmpty(topic)) {
                    subscribed.add(topic);
                }
            }
            prefs(context).edit().putStringSet("topics", subscribed).apply();
        }
        answer(listener, error);
    }

    private static Exception stopped(Context context) {
        return isStopped(context) ? new IllegalStateException("push is stopped") : null;
    }

    private static void answer(final IMqttActionListener listener, final Exception error) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MqttToken token = new MqttToken("yunba");
                if (error == null) {
                    listener.onSuccess(token);
                } else {
                    listener.onFailure(token, error);
                }
            }
        });
    }

    private static void broadcast(Context context, String action) {
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
