/*
 * Subclass of MideaPluginService that fills its four service fields from the getInstance_
 * factories before the parent's onCreate runs, and builds start intents that target this subclass.
 */
package com.branoro.plugin;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class MideaPluginService_ extends MideaPluginService {

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    private void init_() {
        mideaUser = IMideaUserImpl_.getInstance_(this);
        mideaCommon = IMideaCommonImpl_.getInstance_(this);
        mideaMap = IMideaMapImpl_.getInstance_(this);
        mideaBarcode = IMideaBarcodeImpl_.getInstance_(this);
    }

    @Override
    public void onCreate() {
        // init_ runs first so that the parent's onCreate already sees the fields set.
        init_();
        super.onCreate();
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, MideaPluginService_.class);
        }

    }

}
