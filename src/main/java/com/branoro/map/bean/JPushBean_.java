/*
 * Builds the single JPushBean on first request, bound to the application context so the stored
 * context outlives any activity. It then fills the bean's fields and runs afterInject.
 */
package com.branoro.map.bean;

import android.content.Context;

import com.branoro.MapApplication_;
import com.branoro.bean.PluginBean_;
import com.branoro.bean.RyConfigBean_;
import com.branoro.database.MessageDao_;
import com.branoro.database.ModuleDao_;
import com.branoro.map.R;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JPushBean_ extends JPushBean {


    private Context context_;

    private JPushBean_(Context context) {
        context_ = context;
    }

    public static JPushBean_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is detached during construction and put back
            // afterwards, whatever it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new JPushBean_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Every field must be set before afterInject, since that call registers the bean on the
     * EventBus and events may then reach methods that use these fields.
     */
    private void init_() {
        base_appkey = (context_.getResources().getString(R.string.base_appkey));
        application = MapApplication_.getInstance();
        moduleDao = ModuleDao_.getInstance_(context_);
        configBean = RyConfigBean_.getInstance_(context_);
        messageDao = MessageDao_.getInstance_(context_);
        pluginBean = PluginBean_.getInstance_(context_);
        context = context_;
        context = context_;
        afterInject();
    }

    private static JPushBean_ instance_;
}
