/*
 * Supplies the one ModuleDao instance, made on the first getInstance_ call. Only that call's
 * application context is kept, and init_ hands it to the inherited context field used to reach the
 * database helper and the application.
 */
package com.branoro.database;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModuleDao_ extends ModuleDao {

    private Context context_;

    private ModuleDao_(Context context) {
        context_ = context;
    }

    public static ModuleDao_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ModuleDao_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

    private static ModuleDao_ instance_;
}
