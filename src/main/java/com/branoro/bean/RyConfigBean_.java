/*
 * Holds the single RyConfigBean for the process on the application context. The first getInstance_
 * call builds it lazily.
 */
package com.branoro.bean;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RyConfigBean_
    extends RyConfigBean
{

    private static RyConfigBean_ instance_;
    private Context context_;

    private RyConfigBean_(Context context) {
        context_ = context;
    }

    public static RyConfigBean_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RyConfigBean_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // context has to be assigned before afterInject, which reads it to build the preferences
        // store.
        context = context_;
        afterInject();
    }

}
