/*
 * Creates the single SnBean on first request using the application context. It wires in the
 * resource string, the error handler and a new REST client, then runs afterInject to configure
 * that client.
 */
package com.branoro.map.bean;

import android.content.Context;

import com.branoro.map.R;
import com.branoro.map.rest.SnRestClient_;
import com.branoro.rest.MdRestErrorHandler_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SnBean_ extends SnBean {


    private Context context_;

    private SnBean_(Context context) {
        context_ = context;
    }

    /**
     * Later calls return the same instance and ignore the context passed in.
     */
    public static SnBean_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SnBean_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * base_sn and restErrorHandler must be set before afterInject, because initSnRestClient
     * reads both.
     */
    private void init_() {
        base_sn = (context_.getResources().getString(R.string.base_sn));
        restErrorHandler = MdRestErrorHandler_.getInstance_(context_);
        // Each SnBean gets its own client object, built with the application context.
        snRestClient = new SnRestClient_(context_);
        context = context_;
        afterInject();
    }

    private static SnBean_ instance_;
}
