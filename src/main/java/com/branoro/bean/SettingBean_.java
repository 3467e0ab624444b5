/*
 * Holds the single SettingBean for the process. The first call builds it lazily on the application
 * context, and the shared RyConfigBean is injected before afterInject runs.
 */
package com.branoro.bean;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingBean_
    extends SettingBean
{

    private static SettingBean_ instance_;
    private Context context_;

    private SettingBean_(Context context) {
        context_ = context;
    }

    public static SettingBean_ getInstance_(Context context) {
        // Check-then-create: the first caller builds and initialises the instance, and every later
        // context argument is ignored.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SettingBean_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        configBean = RyConfigBean_.getInstance_(context_);
        context = context_;
        afterInject();
    }

}
