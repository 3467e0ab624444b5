/*
 * Hands out one UserDao, created from the first caller's application context. init_ assigns that
 * context to the inherited field, and the notifier is swapped out before construction and back
 * after it.
 */
package com.branoro.database;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserDao_ extends UserDao {

    private Context context_;

    private UserDao_(Context context) {
        context_ = context;
    }

    public static UserDao_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UserDao_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

    private static UserDao_ instance_;
}
