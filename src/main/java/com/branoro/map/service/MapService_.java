/*
 * Concrete MapService that, in onCreate, fills the application and bean fields from their shared
 * instances and then calls afterInject before the platform's onCreate runs. The static intent
 * method returns a builder for Intents that target this class.
 */
package com.branoro.map.service;

import android.content.Context;

import com.branoro.MapApplication_;
import com.branoro.bean.AppBean_;
import com.branoro.bean.LoginBean_;
import com.branoro.bean.ServiceBean_;
import com.branoro.database.ServiceSubscribeDao_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class MapService_ extends MapService {

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    private void init_() {
        application = MapApplication_.getInstance();
        serviceSubscribeDao = ServiceSubscribeDao_.getInstance_(this);
        appBean = AppBean_.getInstance_(this);
        serviceBean = ServiceBean_.getInstance_(this);
        loginBean = LoginBean_.getInstance_(this);
        // Called after every field is set, since afterInject uses application for injection.
        afterInject();
    }

    @Override
    public void onCreate() {
        // init_ runs before super.onCreate so the bus and receiver registrations exist before any
        // start command arrives.
        init_();
        super.onCreate();
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, MapService_.class);
        }

    }

}
