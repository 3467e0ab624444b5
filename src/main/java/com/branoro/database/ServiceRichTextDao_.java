/*
 * Creates the ServiceRichTextDao singleton on first use from the application context and reuses it
 * afterwards. The static notifier is replaced with null during construction and restored once
 * init_ has set the inherited context.
 */
package com.branoro.database;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServiceRichTextDao_ extends ServiceRichTextDao {

    private Context context_;

    private ServiceRichTextDao_(Context context) {
        context_ = context;
    }

    public static ServiceRichTextDao_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ServiceRichTextDao_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

    private static ServiceRichTextDao_ instance_;
}
