/*
 * Keeps a single MessageDao instance, created lazily with the application context of the first
 * caller. init_ copies that context into the inherited field so that getDao and getApplication
 * work. The notifier is cleared while the instance is built and put back after.
 */
package com.branoro.database;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageDao_ extends MessageDao {

    private Context context_;

    private MessageDao_(Context context) {
        context_ = context;
    }

    public static MessageDao_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new MessageDao_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

    private static MessageDao_ instance_;
}
