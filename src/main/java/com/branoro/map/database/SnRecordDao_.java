/*
 * Provides the single SnRecordDao, bound to the application context so that the database helper it
 * creates later holds no activity.
 */
package com.branoro.map.database;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SnRecordDao_ extends SnRecordDao {


    private Context context_;

    private SnRecordDao_(Context context) {
        context_ = context;
    }

    public static SnRecordDao_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SnRecordDao_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Only the context is set here; getDao builds the helper from it on its first call.
     */
    private void init_() {
            context = context_;
    }

    private static SnRecordDao_ instance_;
}
