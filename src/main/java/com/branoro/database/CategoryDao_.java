/*
 * Holds the one CategoryDao instance, built on the first getInstance_ call from that call's
 * application context. init_ then sets the inherited context and the ModuleDao singleton that
 * queryWithModule uses. Later calls return the same instance whatever context they pass.
 */
package com.branoro.database;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoryDao_ extends CategoryDao {

    private Context context_;

    private CategoryDao_(Context context) {
        context_ = context;
    }

    public static CategoryDao_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CategoryDao_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        moduleDao = ModuleDao_.getInstance_(context_);
    }

    private static CategoryDao_ instance_;
}
