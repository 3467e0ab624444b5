/*
 * Provides the shared ModuleHistoryDao through getInstance_. It is constructed once, from the
 * application context of whichever caller comes first, with the view notifier cleared during the
 * build. init_ sets the inherited context, and every later call gets the same object back.
 */
package com.branoro.database;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModuleHistoryDao_ extends ModuleHistoryDao {

    private Context context_;

    private ModuleHistoryDao_(Context context) {
        context_ = context;
    }

    public static ModuleHistoryDao_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ModuleHistoryDao_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

    private static ModuleHistoryDao_ instance_;
}
