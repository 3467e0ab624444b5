/*
 * Lazily creates and returns the only ServiceMessageDao instance. The constructor keeps the first
 * caller's application context, and init_ copies it to the context field that queryPageForSid
 * relies on for the helper and the current uid.
 */
package com.branoro.database;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServiceMessageDao_ extends ServiceMessageDao {

    private Context context_;

    private ServiceMessageDao_(Context context) {
        context_ = context;
    }

    public static ServiceMessageDao_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ServiceMessageDao_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

    private static ServiceMessageDao_ instance_;
}
