/*
 * Returns the single ServiceSubscribeDao, built the first time getInstance_ runs. The caller's
 * application context is kept rather than the caller itself, so the stored context is the
 * application's and not an activity's. init_ copies it to the field that getDao reads.
 */
package com.branoro.database;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServiceSubscribeDao_ extends ServiceSubscribeDao {

    private Context context_;

    private ServiceSubscribeDao_(Context context) {
        context_ = context;
    }

    public static ServiceSubscribeDao_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ServiceSubscribeDao_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

    private static ServiceSubscribeDao_ instance_;
}
